/*
 * Records the default capture line to a WAVE file on a background thread. captureAudioFromMic
 * refuses to start while a recording is running. Otherwise CaptureThread opens the line, puts the
 * new listener in place of the previous one and streams the line into the file until stopCapture
 * stops and closes the line, which ends the write. The single instance and the isRecording flag
 * are shared by all callers.
 */
package fr.weldalor.insitu.sound.record;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

public class AudioRecorder {
		
	private AudioFormat audioFormat;
	private TargetDataLine targetDataLine;
	private AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
	private File outputFile = null;
	private LineListener lastListener = null;

	private static boolean isRecording = false;
	private static AudioRecorder singleton = null;
	
	/**
	 * If no line supports the format, targetDataLine stays null; the capture thread then fails
	 * when it opens the line and clears isRecording.
	 */
	private AudioRecorder(){
	
		audioFormat = getAudioFormat();
		DataLine.Info dataLineInfo =new DataLine.Info(TargetDataLine.class,audioFormat);
		try {
			targetDataLine = (TargetDataLine) AudioSystem.getLine(dataLineInfo);
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}
	
	public static AudioRecorder getInstance(){
		if (singleton == null)
			singleton = new AudioRecorder();
		return singleton;
	}
	
	public void stopCapture() {	
		if (targetDataLine != null) {
			targetDataLine.stop();
			targetDataLine.close();
		}
		isRecording = false;
	}
	
	public void captureAudioFromMic(File outputFile, LineListener l) {

		if (isRecording){
			System.err.println("Stop Previous Recording first...");
			return;
		}
		
		this.outputFile = outputFile;
		isRecording = true;

		try {
			(new CaptureThread(l)).start();
		} catch (Exception e) {
			isRecording = false;
			e.printStackTrace();
		}
	}

	class CaptureThread extends Thread {
		LineListener recorder = null;
		
		public CaptureThread(LineListener l){
			recorder = l;
		}
		
		@Override
		public void run() {
			try {
				targetDataLine.open(audioFormat);
				targetDataLine.start();
				// The same line object is reused for every recording, so the previous listener is
				// removed and only the latest stays registered.
				if (lastListener != null)
					targetDataLine.removeLineListener(lastListener);
				lastListener = recorder;
				if (recorder != null)
					targetDataLine.addLineListener(recorder);
				// Blocks until the line's stream ends, which happens when stopCapture stops and
				// closes the line.
				AudioSystem.write(new AudioInputStream(targetDataLine),fileType,outputFile);
			} catch (Exception e) {
				e.printStackTrace();
				if (targetDataLine != null) {
					targetDataLine.stop();
					targetDataLine.close();
				}
				isRecording = false;
			}
		}
	}

	/**
	 * 44.1 kHz, 16-bit signed little-endian stereo: each frame is 4 bytes, or 176400 bytes per
	 * second.
	 */
	private AudioFormat getAudioFormat(){
		float sampleRate = 44100.0F;
		int sampleSizeInBits = 16;
		int channels = 2;
		boolean signed = true;
		boolean bigEndian = false;
		return new AudioFormat(sampleRate,sampleSizeInBits,channels,signed,bigEndian);
	}
}
