package org.synorel.audiodsp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignalPropertiesExtractorTest {

	/** A 440 Hz tone of amplitude 10000 at 8000 Hz, in frames of 1024 samples. */
	private static AudioData tone(int frames) {
		float[][] data = new float[frames][1024];
		for (int i = 0; i < frames; i++) {
			for (int j = 0; j < 1024; j++) {
				data[i][j] = (float) (10000 * Math.sin(2 * Math.PI * 440 * (i * 1024 + j) / 8000));
			}
		}
		AudioData ad = new AudioData();
		ad.setSampleRate(8000);
		ad.setSampleMaxValue(32768);
		ad.setNumFrames(frames);
		ad.setAllSrcData(data);
		return ad;
	}

	@Test
	public void analysesEachFullThreeSecondSegment() {
		// A segment at 8000 Hz is 23 frames: 50 frames hold two, and the last 4 are dropped.
		NoiseClassifierResult result = new SignalPropertiesExtractor().processData(tone(50));
		assertEquals(2, result.getPartialResults().size());
		assertEquals(NoiseClassifierResult.RES_OK, result.getFinalResult());
		assertEquals("OK", result.getFinalResultMessage());
		assertEquals(39.8, result.getProblemProbability(), 0.01);
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C4, result.getFinalResultProblemClass());

		// Mean |x| of a sine is 2/pi of its amplitude; 440 Hz is bin 56 of 7.8 Hz.
		NCPResult segment = result.getPartialResults().get(1);
		assertEquals(100 * 2 / Math.PI * 10000 / 32768, segment.getAvgPwr(), 0.05);
		assertEquals(56, segment.getMaxPFreq(), 1);
		assertEquals(1, segment.getNumSpPeaks());
	}

	@Test
	public void noFullSegmentIsNotAvailable() {
		assertEquals(NoiseClassifierResult.RES_NA, new SignalPropertiesExtractor().processData(null).getFinalResult());
		assertEquals("N/A", new SignalPropertiesExtractor().processData(tone(22)).getFinalResultMessage());
	}

	@Test
	public void normalizeScalesTheLargestMagnitudeToTheTarget() {
		double[] sp = { 1, -4, 2 };
		assertEquals(25, SignalPropertiesExtractor.normalize(sp, 100), 0);
		assertArrayEquals(new double[] { 25, -100, 50 }, sp, 0);
	}
}
