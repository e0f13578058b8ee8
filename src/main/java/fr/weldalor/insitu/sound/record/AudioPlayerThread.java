package fr.weldalor.insitu.sound.record;

import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a stream of samples in the given format on a source line, from its own thread. Without a
 * line, it opens one of the system's for the format.
 */
public class AudioPlayerThread extends Thread {

	private static final int BUFFER_SIZE = 4096;

	private AudioFormat format;
	private SourceDataLine line;
	private InputStream source;

	private boolean paused = false;
	private boolean closed = false;

	public AudioPlayerThread(AudioFormat format, SourceDataLine line, InputStream source) {
		this.format = format;
		this.line = line;
		this.source = source;
	}

	@Override
	public void run() {
		try {
			synchronized (this) {
				// Closed before it started: nothing to play.
				if (closed)
					return;
				if (line == null)
					line = AudioSystem.getSourceDataLine(format);
				line.open(format);
				line.start();
			}
			// Whole frames only, so a write never splits a frame: 4096 bytes of 4-byte frames.
			byte[] buffer = new byte[BUFFER_SIZE - BUFFER_SIZE % format.getFrameSize()];
			int n;
			int rest = 0;
			while ((n = source.read(buffer, rest, buffer.length - rest)) > 0) {
				synchronized (this) {
					while (paused && !closed)
						wait();
					if (closed)
						return;
				}
				n += rest;
				rest = n % format.getFrameSize();
				line.write(buffer, 0, n - rest);
				System.arraycopy(buffer, n - rest, buffer, 0, rest);
			}
			// Lets the end of the sound out before closing.
			line.drain();
		} catch (InterruptedException e) {
			// Interrupted by AudioPlayer.stop(), which closes the line itself.
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
	}

	/**
	 * Pauses the playback, or resumes it if it is paused.
	 */
	public synchronized void pause() {
		paused = !paused;
		if (line != null && line.isOpen()) {
			if (paused)
				line.stop();
			else
				line.start();
		}
		notifyAll();
	}

	/**
	 * Stops the playback and closes the line. The thread then ends.
	 */
	public synchronized void close() {
		closed = true;
		if (line != null) {
			line.stop();
			line.flush();
			line.close();
		}
		notifyAll();
	}
}
