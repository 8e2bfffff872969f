package org.synorel.audiodsp.core;

/**
 * Listener that updatas noise-classifier raw data. Use if you need further
 * partial raw results.
 *
 */
public interface AudioDSPRawResultListener {

	/**
	 * Called for each new raw result and once when processing is done.
	 * 
	 * @param event
	 *            raw result event
	 */
	void nextRawResult(AudioDSPRawResultEvent event);

}
