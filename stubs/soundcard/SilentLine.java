// Stand-in for the sound card's microphone (a device), written for this project: a capture line
// that gives silence (zero samples) at its format's frame rate, so a recording lasts as long on
// disk as it did in time. read blocks until the frames asked for are due, or the line stops.
package soundcard;

import java.util.ArrayList;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.TargetDataLine;

/**
 * A silent microphone line. As on a real line, START is reported when the data starts flowing
 * (the first read after start) and STOP when it stops.
 */
public class SilentLine implements TargetDataLine {

	private final DataLine.Info info;
	private final ArrayList<LineListener> listeners = new ArrayList<LineListener>();

	private AudioFormat format;
	private int bufferSize;
	private boolean open, running, active;
	/** frames read since open; at start() the clock restarts from startFrame */
	private long frames, startFrame, startNanos;

	SilentLine(DataLine.Info info) {
		this.info = info;
	}

	public synchronized void open(AudioFormat format, int bufferSize) {
		if (open)
			return;
		this.format = format;
		// Half a second of frames unless a size is asked for.
		this.bufferSize = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * format.getFrameSize();
		frames = 0;
		open = true;
		fire(LineEvent.Type.OPEN);
	}

	public void open(AudioFormat format) {
		open(format, AudioSystem.NOT_SPECIFIED);
	}

	public void open() {
		open(new AudioFormat(44100, 16, 2, true, false));
	}

	public synchronized void close() {
		if (!open)
			return;
		stop();
		open = false;
		fire(LineEvent.Type.CLOSE);
	}

	public synchronized void start() {
		if (!open || running)
			return;
		running = true;
		startFrame = frames;
		startNanos = System.nanoTime();
	}

	public synchronized void stop() {
		if (!running)
			return;
		running = false;
		if (active) {
			active = false;
			fire(LineEvent.Type.STOP);
		}
		notifyAll();
	}

	/** frames that are due since start() and not read yet */
	private long dueFrames() {
		return startFrame + (long) ((System.nanoTime() - startNanos) * (double) format.getFrameRate() / 1e9) - frames;
	}

	public synchronized int read(byte[] b, int off, int len) {
		int frameSize = format.getFrameSize();
		int wanted = len / frameSize;
		int done = 0;
		if (running && !active) {
			active = true;
			fire(LineEvent.Type.START);
		}
		while (running && done < wanted) {
			long due = dueFrames();
			if (due <= 0) {
				try {
					wait(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				continue;
			}
			int n = (int) Math.min(due, wanted - done);
			Arrays.fill(b, off + done * frameSize, off + (done + n) * frameSize, (byte) 0);
			done += n;
			frames += n;
		}
		return done * frameSize;
	}

	public void drain() {
	}

	public void flush() {
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized boolean isActive() {
		return active;
	}

	public synchronized AudioFormat getFormat() {
		return format;
	}

	public synchronized int getBufferSize() {
		return bufferSize;
	}

	public synchronized int available() {
		if (!running)
			return 0;
		return (int) Math.min(bufferSize, Math.max(0, dueFrames()) * format.getFrameSize());
	}

	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition() {
		return frames;
	}

	public synchronized long getMicrosecondPosition() {
		return format == null ? 0 : (long) (frames * 1e6 / format.getFrameRate());
	}

	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	public DataLine.Info getLineInfo() {
		return info;
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("Control not supported: " + control);
	}

	public synchronized void addLineListener(LineListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeLineListener(LineListener listener) {
		listeners.remove(listener);
	}

	private void fire(LineEvent.Type type) {
		for (LineListener l : new ArrayList<LineListener>(listeners))
			l.update(new LineEvent(this, type, frames));
	}
}
