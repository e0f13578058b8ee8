// Stand-in for the sound card's microphone (a device), written for this project: a Java Sound
// mixer with capture lines only (SilentLine), for any signed PCM format.
package soundcard;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * A mixer that hands out a new silent capture line on each request.
 */
public class SilentMicrophone implements Mixer {

	static final Mixer.Info INFO = new Mixer.Info("Silent microphone", "insitu stand-in",
			"Microphone stand-in: silence in real time", "1.0") {
	};

	private static final int ANY = AudioSystem.NOT_SPECIFIED;

	static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, new AudioFormat[] {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true) }, ANY, ANY);

	public Mixer.Info getMixerInfo() {
		return INFO;
	}

	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { LINE_INFO };
	}

	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info info) {
		return info.matches(LINE_INFO);
	}

	public Line getLine(Line.Info info) {
		if (!isLineSupported(info))
			throw new IllegalArgumentException("Line not supported: " + info);
		return new SilentLine(LINE_INFO);
	}

	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? ANY : 0;
	}

	public Line[] getSourceLines() {
		return new Line[0];
	}

	/**
	 * getLine keeps no record of the lines it hands out, so this stays empty even while one is
	 * open. The Mixer contract asks for the target lines currently open.
	 */
	public Line[] getTargetLines() {
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization not supported");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	// The mixer itself is a line that is always open.

	public Line.Info getLineInfo() {
		return new Line.Info(Mixer.class);
	}

	public void open() {
	}

	public void close() {
	}

	/**
	 * This is true even before open or after close, since those two methods do nothing here. Under
	 * the Line contract, a closed line reports false.
	 */
	public boolean isOpen() {
		return true;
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

	public void addLineListener(LineListener listener) {
	}

	public void removeLineListener(LineListener listener) {
	}
}
