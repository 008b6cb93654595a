package se.norvetra.geometra.datastructures.blueprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.Test;

import se.norvetra.GeometraConfiguration;
import se.norvetra.geometra.datastructures.blueprint.observer.GeometraSubject;
import se.norvetra.geometra.datastructures.drawings.DotDrawingContainer;
import se.norvetra.geometra.datastructures.drawings.LineDrawing;

/**
 * Job 28: the sound on new drawings and points. This machine has no audio device, so the test
 * gives AudioSystem a mixer whose clip only records what the program asks of it.
 */
public class SoundManagerTest {

	@Test
	public void newDrawingsAndPointsPlayTheClipOnlyWhileSoundIsOn() {
		FakeMixers.on = true;
		GeometraConfiguration.putSoundOn();
		try {
			GeometraSubject subject = GeometraSubject.getInstance();
			assertTrue("clip loaded", FakeMixers.calls.contains("open"));

			LineDrawing line = new LineDrawing();
			subject.add(line, this);
			subject.addPoint(line, this);
			// a count's dots sound, its container does not
			subject.add(new DotDrawingContainer(), this);
			assertEquals(2, Collections.frequency(FakeMixers.calls, "start"));

			GeometraConfiguration.putSoundOff();
			subject.add(new LineDrawing(), this);
			subject.addPoint(line, this);
			assertEquals(2, Collections.frequency(FakeMixers.calls, "start"));
		} finally {
			GeometraConfiguration.putSoundOn();
		}
	}

	/**
	 * Found by AudioSystem through META-INF/services; offers one mixer, with a recording clip,
	 * only while a test has switched it on.
	 */
	public static class FakeMixers extends MixerProvider {

		static volatile boolean on;
		static final List<String> calls = new CopyOnWriteArrayList<String>();
		private static final Mixer.Info INFO = new Mixer.Info("fake", "test", "recording mixer", "1") {
		};

		@Override
		public Mixer.Info[] getMixerInfo() {
			return on ? new Mixer.Info[] { INFO } : new Mixer.Info[0];
		}

		@Override
		public Mixer getMixer(Mixer.Info info) {
			final Clip clip = (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] { Clip.class },
					(proxy, method, args) -> {
						calls.add(method.getName());
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					});
			return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] { Mixer.class },
					(proxy, method, args) -> {
						switch (method.getName()) {
							case "getMixerInfo":
								return INFO;
							case "isLineSupported":
								return ((Line.Info) args[0]).getLineClass() == Clip.class;
							case "getMaxLines":
								return AudioSystem.NOT_SPECIFIED;
							case "getLine":
								return clip;
							default:
								return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
						}
					});
		}
	}
}
