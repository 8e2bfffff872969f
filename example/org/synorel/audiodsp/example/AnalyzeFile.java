package org.synorel.audiodsp.example;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.synorel.audiodsp.AudioProblemDetector;

/**
 * Analyzes the audio file (WAV, AIFF or AU) named by the first argument and prints each event of
 * the problem detector: one per full 3 seconds of audio, then the detection-completed event.
 */
public class AnalyzeFile {

	public static void main(String[] args) throws Exception {
		AudioInputStream stream = AudioSystem.getAudioInputStream(new File(args[0]));
		AudioProblemDetector detector = new AudioProblemDetector();
		detector.addResultListener(event -> System.out.println(event));
		AudioInputStream played = detector.connect(stream, false);
		// Read to the end as a player would; no sound device is used.
		byte[] buffer = new byte[4096];
		while (played.read(buffer) != -1) {
		}
		detector.blockUntilProcessingDone(0);
		detector.close();
	}
}
