/*
 * Holds one converted chunk of audio as filled by DataLoader: a row of sampleSize float samples
 * per frame, taken from the first channel only, plus the sample rate and the full-scale sample
 * magnitude.
 */
package org.synorel.audiodsp.core;

public class AudioData {
	private int sampleRate;
	private int sampleSize; // default 1024
	private int numFrames;

	private float[][] allSrcData;

	/**
	 * Two to the power of the bit depth, less one bit for signed PCM; for 16-bit signed audio this
	 * is 32768.
	 */
	private long sampleMaxValue;

	public AudioData() {
		this.sampleSize = 1024;
	}

	public void setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
	}

	public int getSampleSize() {
		return this.sampleSize;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getSampleRate() {
		return this.sampleRate;
	}

	public void setNumFrames(int num) {
		this.numFrames = num;
	}

	public int getNumFrames() {
		return this.numFrames;
	}

	public void setAllSrcData(float[][] allSrcData) {
		this.allSrcData = allSrcData;
	}

	public float[][] getAllSrcData() {
		return this.allSrcData;
	}

	public long getSampleMaxValue() {
		return sampleMaxValue;
	}

	public void setSampleMaxValue(long sampleMaxValue) {
		this.sampleMaxValue = sampleMaxValue;
	}

}
