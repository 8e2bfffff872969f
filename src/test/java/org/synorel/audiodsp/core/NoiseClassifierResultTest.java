/*
 * Checks how NoiseClassifierResult turns segment results into a verdict. Each NCPResult
 * contributes the score of its top-scoring class, and the probability is the mean of these scores.
 * The mean selects the verdict and message, and the class with the most segments becomes the
 * problem class. With no segments, the result is N/A at -100.
 */
package org.synorel.audiodsp.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoiseClassifierResultTest {

	/** A 44100 Hz segment with no peaks and a flat signal: its top score is broadband, 22.2. */
	private static NCPResult segment() {
		NCPResult segment = new NCPResult();
		segment.setSampleRate(44100);
		segment.setSampleSize(1024);
		return segment;
	}

	private static NoiseClassifierResult of(NCPResult segment) {
		NoiseClassifierResult result = new NoiseClassifierResult();
		result.addPartialResult(segment);
		return result;
	}

	private static void assertVerdict(NoiseClassifierResult result, int verdict, String message, double probability) {
		assertEquals(probability, result.getProblemProbability(), 0.01);
		assertEquals(verdict, result.getFinalResult());
		assertEquals(message, result.getFinalResultMessage());
	}

	@Test
	public void verdictFollowsTheMeanOfTheTopScores() {
		NoiseClassifierResult result = new NoiseClassifierResult();
		assertVerdict(result, NoiseClassifierResult.RES_NA, "N/A", -100);

		result.addPartialResult(segment());
		assertVerdict(result, NoiseClassifierResult.RES_OK, "OK", 22.2);
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C4, result.getFinalResultProblemClass());

		NCPResult c3 = segment();
		c3.setNumC3EventsFound(1);
		result.addPartialResult(c3);
		// The C3 segment scores 98, because (22.2 + 98) / 2 = 60.1, which gives Possible Problem.
		assertVerdict(result, NoiseClassifierResult.RES_ND, "Possible Problem", 60.1);

		// add merges another result's segments into this one.
		result.add(of(c3));
		// Three segments: (22.2 + 98 + 98) / 3 = 72.73.
		assertVerdict(result, NoiseClassifierResult.RES_PROBLEM, "!Problem!", 72.73);
		// Two of the three segments vote C3, so C3 outweighs the single C4.
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C3, result.getFinalResultProblemClass());
	}

	@Test
	public void eachSegmentVotesForItsTopScoringClass() {
		NCPResult tonal = segment();
		// 256 spectral peaks make tonal the top class, C1, scoring 99.
		tonal.setNumSpPeaks(256);
		NoiseClassifierResult result = of(tonal);
		assertEquals(99, result.getProblemProbability(), 0.01);
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C1, result.getFinalResultProblemClass());

		// Half the peaks persistent and the highest above 1000 Hz (bin 23 at 44100 Hz).
		NCPResult harmonic = segment();
		harmonic.setNumSpPeaks(5);
		harmonic.setNumPersSpPeaks(2);
		harmonic.setPeakFreqsAr(new int[] { 0, 24, -3 });
		result = of(harmonic);
		assertEquals(98.67, result.getProblemProbability(), 0.01);
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C2, result.getFinalResultProblemClass());

		NCPResult broadband = segment();
		// Raising sd from 0 to 81 lifts the broadband score from 22.2 to 80.6, and the class stays
		// C4.
		broadband.setSd(81);
		result = of(broadband);
		assertEquals(80.6, result.getProblemProbability(), 0.01);
		assertEquals(NoiseClassifierResult.PROBLEM_CLASS_C4, result.getFinalResultProblemClass());
	}
}
