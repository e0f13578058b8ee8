package fr.weldalor.insitu.sound.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * The microphone recorder, as the program sound.record.test uses it: four seconds to test.wav,
 * then played back.
 */
public class AudioRecorderTest {

	@Test
	public void testProgramRecordsFourSecondsToTestWav() throws Exception {
		File wav = new File("test.wav");
		try {
			test.main(new String[0]);
			Thread.sleep(200); // the recorder's thread finishes the file
			AudioFileFormat file = AudioSystem.getAudioFileFormat(wav);
			assertEquals(new AudioFormat(44100, 16, 2, true, false).toString(), file.getFormat().toString());
			double seconds = file.getFrameLength() / 44100.0;
			assertTrue("recorded " + seconds + " s", Math.abs(seconds - 4) < 0.2);
		} finally {
			wav.delete();
		}
	}
}
