/*
 * Records four seconds from the microphone into test.wav and plays it back; playFrom(2000) stops
 * the full playback started just before and restarts two seconds in.
 */
package fr.weldalor.insitu.sound.record;

import java.io.File;

public class test {
	public static void main(String[] args) {
		
		AudioRecorder recorder = AudioRecorder.getInstance();
		File destFile = new File("test.wav");
		recorder.captureAudioFromMic(destFile,null);

		try {
			Thread.sleep(4000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		recorder.stopCapture();

		System.out.println("Stop Recoding, start Playing");

		AudioPlayer player = AudioPlayer.getInstance(destFile.getName());
		player.playAll();
		player.playFrom(2000);
	}
}
