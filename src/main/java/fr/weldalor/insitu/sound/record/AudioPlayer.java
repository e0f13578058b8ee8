/*
 * Plays an audio file through one shared player. The whole file is decoded into a byte array once,
 * and each play request wraps all or part of that array in a stream and hands it to a fresh
 * AudioPlayerThread, stopping any previous one first. Format, samples and the playing thread are
 * static, so all callers share a single playback.
 */
package fr.weldalor.insitu.sound.record;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {

	private static AudioPlayer singleton = null;
	private static AudioPlayerThread tAudio = null;
	private static AudioFormat format;
	private static String currentFileName = null;
	private static SourceDataLine line = null;
	private static byte[] samples;

	public static AudioPlayer getInstance(String filename){
		
		// Returns null for a missing file, and also when decoding left samples null.
		if (!new File(filename).exists())
			return null;
		
		// A new player is built when none exists or when filename is not the same String object as
		// the stored name.
		if (singleton == null || currentFileName != filename)
			singleton = new AudioPlayer(filename);
		if (samples == null)
			singleton = null;

		return singleton;
	}
	
	private AudioPlayer(String filename){	
		currentFileName = filename;
		try (AudioInputStream stream = AudioSystem.getAudioInputStream(new File(filename))) {
			format = stream.getFormat();
			samples = getSamples(stream);
		} catch (Exception e) {
			// Any read or format failure leaves samples null, which getInstance turns into a null
			// result.
			samples = null;
		}
		
	}
	
	public byte[] getSamples() {
		return samples;
	}

	public byte[] getSamples(AudioInputStream stream) {
		// Byte length is frames times frame size, so 44100 frames of 4 bytes give 176400.
		int length = (int)(stream.getFrameLength()*format.getFrameSize());
		byte[] samples = new byte[length];
		DataInputStream in = new DataInputStream(stream);
		try {
			// A file shorter than its header says is cut to the whole frames it holds.
			int read = in.readNBytes(samples, 0, length);
			if (read < length)
				samples = Arrays.copyOf(samples, read - read % format.getFrameSize());
		} catch (Exception e){}
		return samples;
	}
	
	private void play(InputStream source){

		if (tAudio != null)
			stop();

		tAudio = new AudioPlayerThread(format, line, source);
		tAudio.start();
	}

	public void playAll(){
		InputStream stream = new ByteArrayInputStream(getSamples());
		play(stream);
	}
	
	public void playFrom(double timePos){
		InputStream stream = new ByteArrayInputStream(getSamplesFromTimePos(timePos));
		play(stream);
	}


	public void pause() {
		if (tAudio != null)
			tAudio.pause();
	}

	public void stop() {
		if (tAudio == null)
			return;
		synchronized (tAudio)
		{
			tAudio.close();
			tAudio.interrupt();
			// Clearing tAudio makes pause and any later stop do nothing until the next play.
			tAudio = null;
		}
	}
	
	private byte[] getSamplesFromTimePos(double timePos) {
		
		int length = getSamples().length;
		// timePos is in milliseconds: 2000 ms at 44100 Hz with 4-byte frames gives 352800. A
		// position past the end gives no samples.
		int begin_index = (int) ((timePos / 1000) * format.getSampleRate() * format.getFrameSize());
		
		//make sur buffer will contain full samples
		while ((begin_index % format.getFrameSize()) != 0)
			begin_index ++;
		// Rounding up to a frame boundary can overshoot the end (352801 becomes 352804 with 4-byte
		// frames); the clamp keeps length-begin_index from going negative.
		if (begin_index > length)
			begin_index = length;

		byte[] samples = new byte[length-begin_index];
		for (int i=0 ; i < length-begin_index; i++)
			samples[i]= getSamples()[begin_index + i];

		return samples;
	}
}
