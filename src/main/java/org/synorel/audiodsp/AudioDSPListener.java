package org.synorel.audiodsp;

/**
 * AudioDSP analysis listener that pass messages about the audio (whether the
 * audio has no problem or there are some problems)
 *
 */
public interface AudioDSPListener {

	/**
	 * Notification passed when main analyzing result is available
	 * 
	 * @param event
	 *            analysis result event
	 */
	void analyzed(AudioDSPEvent event);

}
