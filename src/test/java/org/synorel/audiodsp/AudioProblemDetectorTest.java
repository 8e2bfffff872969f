/*
 * Drives AudioProblemDetector end to end on generated 16-bit mono PCM at 44100 Hz. Each test
 * connects a detector, reads the returned stream to its end as a player would, waits for the
 * detector, and then checks the events its listeners heard. Together they cover cumulative
 * per-chunk verdicts, a format that cannot be converted, pass-through connects, and session rules:
 * one analysing connect per session, duplicate and removed listeners, and close.
 */
package org.synorel.audiodsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Test;

public class AudioProblemDetectorTest {

	private static final AudioFormat MONO_16 = new AudioFormat(44100, 16, 1, true, false);
	/**
	 * One chunk is 3 s × 44100 frames × 2 bytes = 264600 bytes.
	 */
	private static final int CHUNK = 3 * 44100 * 2;

	/** 3 s of silence, or of full-scale noise, for each flag, then one more second of silence. */
	private static AudioInputStream pcm(boolean... noise) {
		// The extra CHUNK / 3 bytes are one second of audio, which is less than a full chunk and
		// adds no event.
		byte[] data = new byte[noise.length * CHUNK + CHUNK / 3];
		// The fixed seed makes the noise, and so the expected scores, the same on every run.
		Random random = new Random(1);
		for (int i = 0; i < noise.length * CHUNK; i++) {
			// Dividing by CHUNK picks the 3-second span that byte i belongs to; bytes in silent
			// spans stay zero.
			if (noise[i / CHUNK]) {
				data[i] = (byte) random.nextInt();
			}
		}
		return stream(data, MONO_16);
	}

	private static AudioInputStream stream(byte[] data, AudioFormat format) {
		// The length is given in frames: for MONO_16, bytes divided by a frame size of 2.
		return new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize());
	}

	/** Reads the stream to its end, as a player would, and waits for the detector. */
	private static void play(AudioProblemDetector detector, AudioInputStream stream) throws Exception {
		byte[] buffer = new byte[4096];
		while (stream.read(buffer) != -1) {
		}
		detector.blockUntilProcessingDone(10000);
	}

	/** Connects a new detector to the stream, plays what it returns and collects the events. */
	private static List<AudioDSPEvent> analyze(AudioInputStream stream) throws Exception {
		// Events may be added from a thread other than the test's, so a concurrent list is used
		// and is read only after play returns.
		List<AudioDSPEvent> events = new CopyOnWriteArrayList<>();
		AudioProblemDetector detector = new AudioProblemDetector();
		detector.addResultListener(events::add);
		play(detector, detector.connect(stream, false));
		return events;
	}

	private static void assertEvent(AudioDSPEvent event, AudioDSPEvent.Type type, String message, double probability) {
		assertEquals(type, event.getType());
		assertEquals(message, event.getResultMessage());
		// Probabilities are compared to within 0.1, and no verdict event is final.
		assertEquals(probability, event.getProblemProbability(), 0.1);
		assertFalse(event.isFinal());
	}

	@Test
	public void reportsEveryFullChunkCumulativelyThenCompletion() throws Exception {
		// The input is silence, noise, noise and one trailing second, so it yields three chunk
		// events plus completion.
		List<AudioDSPEvent> events = analyze(pcm(false, true, true));

		// Silence alone scores 22.2 (C4) and noise 99 (C1); each event averages all chunks so far.
		assertEquals(4, events.size());
		assertEvent(events.get(0), AudioDSPEvent.Type.PROBLEM_INFO, "OK", 22.2);
		assertEquals("C4", events.get(0).getResultProblemClass());
		// Mean of the first two chunks: (22.2 + 99) / 2 = 60.6.
		assertEvent(events.get(1), AudioDSPEvent.Type.PROBLEM_WARNING, "Possible Problem", 60.6);
		// Mean of all three chunks: (22.2 + 99 + 99) / 3 = 73.4.
		assertEvent(events.get(2), AudioDSPEvent.Type.PROBLEM_SEVERE, "!Problem!", 73.4);
		assertEquals("C1", events.get(2).getResultProblemClass());
		assertTrue(events.get(2).toString().contains("Result data: [0.0\t"));
		assertEquals(AudioDSPEvent.Type.DETECTION_COMPLETED, events.get(3).getType());
		assertTrue(events.get(3).isFinal());
	}

	@Test
	public void samplesThatCannotBeConvertedAreNotAvailable() throws Exception {
		// The input is exactly one 3 s chunk of 32-bit samples, which the detector cannot convert,
		// so the chunk's verdict is N/A at -100, followed by completion.
		List<AudioDSPEvent> events = analyze(stream(new byte[3 * 44100 * 4], new AudioFormat(44100, 32, 1, true, false)));

		assertEquals(2, events.size());
		assertEvent(events.get(0), AudioDSPEvent.Type.PROBLEM_NOT_AVAILABLE, "N/A", -100);
		assertTrue(events.get(1).isFinal());
	}

	@Test
	public void passThroughReturnsTheSameStreamWithoutAnalysis() throws Exception {
		List<AudioDSPEvent> events = new CopyOnWriteArrayList<>();
		AudioProblemDetector detector = new AudioProblemDetector();
		detector.addResultListener(events::add);
		AudioInputStream stream = pcm(false);
		// A pass-through connect returns the very stream it was given. It can be repeated without
		// the IllegalStateException of an analysing connect, and it produces no events, not even
		// completion.
		assertSame(stream, detector.connect(stream, true));
		assertSame(stream, detector.connect(stream, true));
		play(detector, stream);
		assertTrue(events.isEmpty());
	}

	@Test
	public void sessionControl() throws Exception {
		List<AudioDSPEvent> heard = new CopyOnWriteArrayList<>();
		List<AudioDSPEvent> removedHeard = new CopyOnWriteArrayList<>();
		AudioDSPListener listener = heard::add;
		AudioDSPListener removed = removedHeard::add;
		AudioProblemDetector detector = new AudioProblemDetector();
		detector.addResultListener(listener);
		// The same listener is added twice, yet it hears only 2 events below: one chunk and
		// completion. Adding it again therefore does not double delivery.
		detector.addResultListener(listener);
		detector.addResultListener(removed);
		detector.removeResultListener(removed);

		AudioInputStream played = detector.connect(pcm(false), false);
		try {
			// A second analysing connect before close is refused.
			detector.connect(pcm(false), false);
			fail("second connect");
		} catch (IllegalStateException expected) {
		}
		play(detector, played);
		assertEquals(2, heard.size());
		// The listener removed before connect heard nothing.
		assertTrue(removedHeard.isEmpty());

		// After close a new session starts, and the listeners of the closed one hear nothing.
		detector.close();
		play(detector, detector.connect(pcm(false), false));
		assertEquals(2, heard.size());
	}
}
