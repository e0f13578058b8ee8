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
		byte[] data = new byte[88200];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File wav = tmp.newFile("recording.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data),
				new AudioFormat(44100, 16, 2, true, false), data.length / 4), AudioFileFormat.Type.WAVE, wav);
		PlayedLine line = PlayedLine.install();

		// 250.01 ms is byte 44101.76: playback starts at the next whole frame, byte 44104.
		AudioPlayer.getInstance(wav.getPath()).playFrom(250.01);

		assertArrayEquals(Arrays.copyOfRange(data, 44104, data.length), line.awaitPlayed());
	}
}
