package fr.weldalor.insitu.sound.record;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The player of the session recordings, which a pen down on a recorded stroke starts at the
 * stroke's offset.
 */
public class AudioPlayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsFromAnOffsetInWholeFrames() throws Exception {
		// Half a second in the recorder's format (44.1 kHz, 16-bit stereo: 4-byte frames) whose
		// bytes count up, so the part played shows where it began.
		byte[] data = countingBytes(88200);
		File wav = wav("recording.wav", data, new AudioFormat(44100, 16, 2, true, false));
		PlayedLine line = PlayedLine.install();

		// 250.01 ms is byte 44101.76: playback starts at the next whole frame, byte 44104.
		AudioPlayer.getInstance(wav.getPath()).playFrom(250.01);

		assertArrayEquals(Arrays.copyOfRange(data, 44104, data.length), line.awaitPlayed());
	}

	@Test
	public void startsOnAWholeFrameOfThreeBytesAndNothingIsLeftPastTheEnd() throws Exception {
		// a quarter of a second of 24-bit mono: 3-byte frames
		byte[] data = countingBytes(33075);
		File wav = wav("mono24.wav", data, new AudioFormat(44100, 24, 1, true, false));
		PlayedLine line = PlayedLine.install();
		AudioPlayer player = AudioPlayer.getInstance(wav.getPath());

		// 100.01 ms is byte 13231.32: the next whole frame starts at byte 13233
		player.playFrom(100.01);
		assertArrayEquals(Arrays.copyOfRange(data, 13233, data.length), line.awaitPlayed());

		player.playFrom(1000);
	}

	private static byte[] countingBytes(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		return data;
	}

	private File wav(String name, byte[] data, AudioFormat format) throws Exception {
		File wav = tmp.newFile(name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()),
				AudioFileFormat.Type.WAVE, wav);
		return wav;
	}
}
