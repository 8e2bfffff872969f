/*
 * Holds the measurements of one analysed chunk and turns them into scores from 0 to 99 by fixed
 * thresholds on peak counts, peak position, spread and counted events. Its tab-separated toString
 * is the form in which AudioProblemDetector passes it on as a partial result.
 */
package org.synorel.audiodsp.core;

public class NCPResult {

	private int sampleRate;
	private int sampleSize;
	private double avgPwr;
	private double mean;
	private double sd;
	private double fdAvg;
	private double fdMax;
	private int numSpPeaks; // # of spectral peaks in frame
	private int numPersSpPeaks;
	private int numDistSpPeaks;

	private int minPFreq; // minimum and maximum detected frequency peaks
	private int maxPFreq; // in a frame
	private double grAvgMean; // average over gr peak freqs

	private int minC3EventsFound;
	private int numC3EventsFound;

	double tonalityScore() {
		// Gives 1 when there are fewer spectral peaks than a quarter of sampleSize (256 for 1024)
		// and grAvgMean is at most 40, otherwise 99.
		return ((numSpPeaks < sampleSize / 4) && !(grAvgMean > 40)) ? 1 : 99;
	}

	double harmonicScore() {
		double diffScore = 0;
		boolean sdLT = sd < 30;
		boolean multF0 = (numSpPeaks > 0 && numPersSpPeaks > 0) && (numPersSpPeaks >= numSpPeaks / 2);
		// The integer quotient sampleRate / sampleSize is taken first: 44100 / 1024 = 43, so the
		// bar is 1000 / 43, about 23.26; a sampleRate below sampleSize makes the quotient zero and
		// throws ArithmeticException.
		boolean maxGTThresh = maxPFreq > (float) 1000 / (sampleRate / sampleSize);
		if (multF0)
			diffScore += 98;
		else
			diffScore += 10;
		if (maxGTThresh)
			diffScore += 99 * 2;
		else
			diffScore += 10;
		// Weights 1 and 2 over three give 6.67, 36, 69.33 or 98.67; for example, persistent peaks
		// and a high peak give (98 + 198) / 3.
		diffScore /= 3;
		return diffScore;

	}

	double c3EventScore() {
		// Strictly more events than the minimum are needed; equal counts give 2.
		return (numC3EventsFound > minC3EventsFound) ? 98 : 2;
	}

	double broadbandScore() {
		double diffScore = 0;
		boolean sdGtThresh = sd > 80;
		boolean multF0 = (numSpPeaks > 0 && numPersSpPeaks > 0) && (numPersSpPeaks >= numSpPeaks / 2);
		boolean maxLtThresh = maxPFreq <= (float) 1000 / (sampleRate / sampleSize);
		if (maxLtThresh)
			diffScore += 99;
		else
			diffScore += 5;
		if (sdGtThresh)
			diffScore += 294;
		else
			diffScore += 2;
		if (multF0)
			diffScore += 98;
		else
			diffScore += 10;
		// The spread term counts three times: the lowest result is (5 + 2 + 10) / 5 = 3.4 and the
		// highest (99 + 294 + 98) / 5 = 98.2.
		diffScore /= 5;
		return diffScore;

	}

	public void setPeakFreqsAr(int[] arrF) {
		// The sentinels stay when arrF is null or has no positive entry; zero and negative entries
		// are ignored, so {0, 12, 5} gives 5 and 12.
		minPFreq = 1000000;
		maxPFreq = -1;
		if (arrF != null) {
			for (int f = 0; f < arrF.length; f++) {
				if (arrF[f] > 0) {
					minPFreq = Math.min(minPFreq, arrF[f]);
					maxPFreq = Math.max(maxPFreq, arrF[f]);
				}
			}
		}
	}

	public double getAvgPwr() {
		return avgPwr;
	}

	public void setAvgPwr(double avgPwr) {
		this.avgPwr = avgPwr;
	}

	public double getFdAvg() {
		return fdAvg;
	}

	public void setFdAvg(double fdAvg) {
		this.fdAvg = fdAvg;
	}

	public double getFdMax() {
		return fdMax;
	}

	public void setFdMax(double fdMax) {
		this.fdMax = fdMax;
	}

	public double getGrAvgMean() {
		return grAvgMean;
	}

	public void setGrAvgMean(double grAvgMean) {
		this.grAvgMean = grAvgMean;
	}

	public int getMaxPFreq() {
		return maxPFreq;
	}

	public void setMaxPFreq(int maxPFreq) {
		this.maxPFreq = maxPFreq;
	}

	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public int getMinPFreq() {
		return minPFreq;
	}

	public void setMinPFreq(int minPFreq) {
		this.minPFreq = minPFreq;
	}

	public int getNumDistSpPeaks() {
		return numDistSpPeaks;
	}

	public void setNumDistSpPeaks(int numDistSpPeaks) {
		this.numDistSpPeaks = numDistSpPeaks;
	}

	public int getNumPersSpPeaks() {
		return numPersSpPeaks;
	}

	public void setNumPersSpPeaks(int numPersSpPeaks) {
		this.numPersSpPeaks = numPersSpPeaks;
	}

	public int getNumSpPeaks() {
		return numSpPeaks;
	}

	public void setNumSpPeaks(int numSpPeaks) {
		this.numSpPeaks = numSpPeaks;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public double getSd() {
		return sd;
	}

	public void setSd(double sd) {
		this.sd = sd;
	}

	public int getMinC3EventsFound() {
		return minC3EventsFound;
	}

	public void setMinC3EventsFound(int minC3EventsFound) {
		this.minC3EventsFound = minC3EventsFound;
	}

	public int getNumC3EventsFound() {
		return numC3EventsFound;
	}

	public void setNumC3EventsFound(int numC3EventsFound) {
		this.numC3EventsFound = numC3EventsFound;
	}

	@Override
	public String toString() {
		// Fields appear with maxPFreq before minPFreq; sample rate, sample size and the two event
		// counts are left out.
		return avgPwr + "\t" + mean + "\t" + sd + "\t" + fdAvg + "\t" + fdMax + "\t" + numSpPeaks + "\t"
				+ numPersSpPeaks + "\t" + numDistSpPeaks + "\t" + grAvgMean + "\t" + maxPFreq + "\t" + minPFreq;
	}

}
