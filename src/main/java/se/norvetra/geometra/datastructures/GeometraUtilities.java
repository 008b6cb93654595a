package se.norvetra.geometra.datastructures;

import java.math.BigDecimal;
import java.text.NumberFormat;

import se.norvetra.geometra.parser.Evaluator;
import se.norvetra.geometra.parser.Value;

/**
 * <p>
 * Class used for math and text modulation
 * 
 */
public class GeometraUtilities {

	/** String for cos */
	public static final String COS_ = "cos";

	/** String for sin */
	public static final String SIN_ = "sin";

	/** String for tan */
	public static final String TAN_ = "tan";

	/** Legal chars used for exponent */
	public static final String legalEnd = "0123456789ns";

	/** ILLEGAL_CHARS for filenames */
	private static final char[] ILLEGAL_CHARS = { '?', '/', '\\', '|', ':', '*', '"', '<', '>' };

	/**
	 * 
	 * Replaces every {@code tan(parameter)}, {@code sin(parameter)} or
	 * {@code cos(parameter)} (parameter in degrees) with its value
	 * 
	 * @param inputString
	 * @return the lower case input string with the angle functions replaced
	 *         by their values, e.g. {@code tan(45)*100 --> 1.0*100}
	 */
	public static String formatStrForAngle(String inputString) {
		
		// The result is always lower case, even when no angle function is present.
		String lowerCaseString = inputString.toLowerCase();
		
		// One function is replaced per call, in the order cos, then sin, then tan. For example,
		// "sin(30)+cos(60)" has cos replaced first and sin on the next pass.
		if (lowerCaseString.contains(COS_) || lowerCaseString.contains(SIN_) || lowerCaseString.contains(TAN_)) {
			String stringBeforeAngle;
			String angleString;
			String stringAfterAngle;
			String angleType; // Either "cos", "sin" or "tan"
			int index;

			// ---- START Parsing input ----
			if (lowerCaseString.contains(COS_)) {
				index = lowerCaseString.indexOf(COS_);
				angleType = COS_;
			} else if (lowerCaseString.contains(SIN_)) {
				index = lowerCaseString.indexOf(SIN_);
				angleType = SIN_;
			} else {
				index = lowerCaseString.indexOf(TAN_);
				angleType = TAN_;
			}

			stringBeforeAngle = lowerCaseString.substring(0, index);
			String angleTemp = lowerCaseString.substring(index);

			// The argument ends at the first ")" after the function name. The argument must
			// therefore be a plain number, and a ")" must follow.
			int stopIndex = angleTemp.indexOf(")");
			angleString = angleTemp.substring(0, stopIndex + 1);
			stringAfterAngle = angleTemp.substring(stopIndex + 1);
			// ---- END Parsing input ----

			// ---- START Get angle from angleString ----
			int numberStart = angleString.indexOf("(");
			int numberEnds = angleString.indexOf(")");
			if (numberStart < 0) {
				// An unfinished function, such as "sin" or "sin(3" while it is typed, has no angle.
				throw new NumberFormatException(angleTemp);
			}
			String number = angleString.substring(numberStart + 1, numberEnds);
			// Accepts a comma as the decimal sign. A non-numeric argument throws
			// NumberFormatException.
			Double d = new Double(number.replace(',', '.'));
			// ---- END get angle from angleString ----

			// ---- START calculate sin, cos or tan ----
			double result;
			if (angleType.equals(COS_)) {
				result = Math.cos(Math.toRadians(d));
			} else if (angleType.equals(SIN_)) {
				result = Math.sin(Math.toRadians(d));
			} else {
				result = Math.tan(Math.toRadians(d));
			}
			
			// The value is inserted without exponent, which the evaluator does not read. For
			// example, cos(90) gives 0.00000000000000006123233995736766.
			String tempString = stringBeforeAngle + BigDecimal.valueOf(result).toPlainString() + stringAfterAngle;
			lowerCaseString = tempString;

			// Each pass removes one function name, and the inserted numbers contain none, so the
			// recursion ends when none are left.
			return formatStrForAngle(lowerCaseString);
			// ---- END calculate sin, cos or tan ----
		}
		return lowerCaseString;
	}

	/**
	 * removes whitespaces
	 * @param s
	 * @return a {@link String} without whitespaces
	 */
	public static String removeWhitespace(String s) {
		String temp = "";
		char[] str = s.toCharArray();

		for (char c : str) {
			if (!Character.isWhitespace(c)) {
				temp += c;
			}
		}
		return temp;
	}

	/**
	 * Converts double to percent string e.g.: 0.23934983742 --> 24% should be
	 * used in combination with {@link #solveExpression(String)}
	 * 
	 * @param d
	 * @return percent as {@link String}
	 */
	public static String scaleToString(double d) {
		// Uses the default locale, so the sign and grouping vary. Only six integer digits are
		// printed, so higher digits are dropped.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumIntegerDigits(6);
		// Rounded to whole percent; 0.2393 gives 24%.
		nf.setMaximumFractionDigits(0);
		return nf.format(d);
	}

	/**
	 * Calculates the mathematical expression from input {@link String}
	 * 
	 * @param string
	 * @return the value as double
	 * @throws NumberFormatException
	 *             if the angle parameter of a cos, sin or tan is not a number
	 */
	public static double solveExpression(String string) throws NumberFormatException, NullPointerException {

		// Commas become dots before anything else, so "1,5" and "1.5" are equal. Any comma used as
		// a separator also turns into a dot.
		String formattedString = string.replace(',', '.');
		String tempString = formatStrForAngle(formattedString);

		// Whitespace is stripped only after the angle functions have been replaced.
		String newString = removeWhitespace(tempString); // Remove whitespace

		Evaluator evaluator = new Evaluator(newString);
		Value v = evaluator.getExprValue();
		return v.getValue();
	}

	/**
	 * Converts a {@link String} to a {@link String} with ',' instead of '.'
	 * 
	 * @param value
	 * @return a new {@link String} with ',' 
	 */
	public static String toDecimal(String value) {
        // Only dots are changed; existing commas stay as they are.
        return value.replace('.', ',');
	}
	
	/**
	 * Checks if the string is non-null and non-empty.
	 *
	 * @param string
	 *            the string to check
	 * @return {@code false} if the string is <code>null</code> or empty,
	 *         otherwise {@code true}
	 */
	private static boolean isValidString(String string) {
		if (string == null || string.length() == 0) {
			// failed sanitation test
	        return false;
	    }
	    return true;
	}
	
	/**
	 * 
	 * Checks if the filename contains any dubious characters.
	 *
	 * @param filename
	 *            the filename to check
	 * @return {@code false} if the filename is <code>null</code>, empty
	 *         or contains any of {@link #ILLEGAL_CHARS}, otherwise {@code true}
	 */
	public static boolean isLegalFilename(String filename) {
		if (isValidString(filename)) {
			// Any listed character rejects the name; "plan:1.pdf" gives false. Other characters,
			// such as control characters, pass.
			for (int i = 0; i < ILLEGAL_CHARS.length; i++) {
				if(filename.indexOf(ILLEGAL_CHARS[i]) >= 0){
					return false;
				}
			}
			// passed sanitation test
	        return true;
	    }
	    // failed sanitation test
	    return false;
	}

	private GeometraUtilities() {
		// prevent instantiation
	}
}
