/*
 * Carries one notification from Detector to raw-result listeners: either the shared, cumulative
 * classifier result, or, with done set and no result, the end of the stream.
 */
package org.synorel.audiodsp.core;

public class AudioDSPRawResultEvent {

	private NoiseClassifierResult ncResult;
	private boolean done;

	public AudioDSPRawResultEvent() {

	}

	public AudioDSPRawResultEvent(NoiseClassifierResult ncResult) {
		this.ncResult = ncResult;
	}

	public NoiseClassifierResult getNcResult() {
		return ncResult;
	}

	public void setNcResult(NoiseClassifierResult ncResult) {
		this.ncResult = ncResult;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
