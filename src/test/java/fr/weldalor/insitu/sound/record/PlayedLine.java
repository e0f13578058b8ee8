package fr.weldalor.insitu.sound.record;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.SourceDataLine;

/**
 * Test helper: the line AudioPlayer hands to its playback threads (its own line field, which the
 * program leaves null so that each thread opens the sound card's), keeping the bytes played.
 */
public class PlayedLine {

	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private CountDownLatch ended = new CountDownLatch(1);

	/** Makes AudioPlayer play on a new PlayedLine. */
	public static PlayedLine install() throws Exception {
		PlayedLine line = new PlayedLine();
		Field field = AudioPlayer.class.getDeclaredField("line");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(PlayedLine.class.getClassLoader(),
				new Class<?>[] { SourceDataLine.class }, line::invoke));
		return line;
	}

	private synchronized Object invoke(Object proxy, Method m, Object[] args) {
		if (m.getName().equals("write")) {
			played.write((byte[]) args[0], (int) args[1], (int) args[2]);
			return args[2];
		}
		// A playback ends by closing the line; a close before anything was played is the stop
		// of an earlier playback.
		if (m.getName().equals("close") && played.size() > 0)
			ended.countDown();
		return m.getReturnType() == boolean.class ? false : null;
	}

	/** Forgets what was played so far. */
	public synchronized void reset() {
		played.reset();
		ended = new CountDownLatch(1);
	}

	/** Waits for the playback to end and returns the bytes played since the last reset. */
	public byte[] awaitPlayed() throws InterruptedException {
		CountDownLatch latch;
		synchronized (this) {
			latch = ended;
		}
		assertTrue("playback ended", latch.await(5, TimeUnit.SECONDS));
		synchronized (this) {
			return played.toByteArray();
		}
	}
}
