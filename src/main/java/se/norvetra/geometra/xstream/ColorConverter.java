package se.norvetra.geometra.xstream;

import java.awt.Color;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * Writes a Color as one value, so it can be an XML attribute: the ARGB value in hex, e.g.
 * "ffff0000" for opaque red. The alpha is kept.
 */
public class ColorConverter extends AbstractSingleValueConverter {

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return Color.class.equals(type);
	}

	@Override
	public String toString(Object obj) {
		return Integer.toHexString(((Color) obj).getRGB());
	}

	@Override
	public Object fromString(String str) {
		return new Color((int) Long.parseLong(str, 16), true);
	}
}
