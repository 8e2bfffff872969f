package org.synorel.audiodsp;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;

import org.synorel.audiodsp.core.AudioDSPRawResultEvent;
import org.synorel.audiodsp.core.AudioDSPRawResultListener;
import org.synorel.audiodsp.core.Detector;
import org.synorel.audiodsp.core.NCPResult;
import org.synorel.audiodsp.core.NoiseClassifierResult;
import org.synorel.audiodsp.core.PassiveDupAudioInputStream;

/**
 * Class for real-time audio analyzing.
 * 
 *
 */
public class AudioProblemDetector implements AudioDSPRawResultListener {

	private boolean connected;
	private Detector detector;
	private List<AudioDSPListener> resultListeners;

	/**
	 * Connects {@link AudioProblemDetector} to audio stream. Data from the given
	 * audio stream will be analyzed.
	 * 
	 * @param inputStream
	 *            audio stream to be analyzed
	 * @param isPassThrough
	 *            when true, the given stream is returned without analysis
	 * @return pass-through stream by this method; this stream will play the
	 *         analyzed audio
	 * @throws IllegalStateException
	 *             when instance of {@link AudioProblemDetector} is already
	 *             connected to some audio
	 */
	public AudioInputStream connect(AudioInputStream inputStream, boolean isPassThrough) throws IllegalStateException {
		// Pass-through returns before the connected check, so it never throws, starts no detector
		// and produces no events.
		if (isPassThrough)
			return inputStream;
		if (connected) {
			throw new IllegalStateException("This instance of AudioProblemDetector is already connected.");
		}
		// The same wrapper goes to the detector and back to the caller, who should play from the
		// returned stream.
		PassiveDupAudioInputStream pds = new PassiveDupAudioInputStream(inputStream);
		detector = new Detector();
		// Registered before start so the first result of the detector thread reaches this
		// instance.
		detector.addListener(this);
		detector.connectToStream(pds);
		detector.start();
		connected = true;
		return pds;
	}

	/**
	 * Called on the detector's daemon thread, so AudioDSPListener.analyzed also runs on that
	 * thread.
	 */
	@Override
	public void nextRawResult(AudioDSPRawResultEvent event) {
		if (event.isDone()) {
			dispatchDone();
		} else {
			dispatchResult(event.getNcResult());
		}
	}

	/**
	 * Add listener of problem detecor results
	 * 
	 * @param listener
	 *            new listener
	 */
	public synchronized void addResultListener(AudioDSPListener listener) {
		if (resultListeners == null) {
			resultListeners = new ArrayList<AudioDSPListener>();
		}
		if (!resultListeners.contains(listener)) {
			resultListeners.add(listener);
		}
	}

	/**
	 * Remove listener of problem detector results
	 * 
	 * @param listener
	 *            listener to be removed
	 */
	public synchronized void removeResultListener(AudioDSPListener listener) {
		if (resultListeners != null) {
			resultListeners.remove(listener);
		}
	}

	/**
	 * Holds the same lock as add/removeResultListener; a listener must not add or remove listeners
	 * from inside analyzed, since the list is being iterated.
	 */
	private synchronized void dispatchResult(NoiseClassifierResult result) {
		AudioDSPEvent.Type type;
		int finalResult = result.getFinalResult();
		// Mapping: -1 severe, 0 warning, 1 info, any other value means no data.
		if (finalResult == NoiseClassifierResult.RES_PROBLEM) {
			type = AudioDSPEvent.Type.PROBLEM_SEVERE;
		} else if (finalResult == NoiseClassifierResult.RES_ND) {
			type = AudioDSPEvent.Type.PROBLEM_WARNING;
		} else if (finalResult == NoiseClassifierResult.RES_OK) {
			type = AudioDSPEvent.Type.PROBLEM_INFO;
		} else {
			type = AudioDSPEvent.Type.PROBLEM_NOT_AVAILABLE;
		}
		AudioDSPEvent event = AudioDSPEvent.create(type);
		event.setResultMessage(result.getFinalResultMessage());
		event.setProblemProbability(result.getProblemProbability());
		event.setResultProblemClass(result.getFinalResultProblemClass());
		for (NCPResult ncpResult : result.getPartialResults()) {
			event.addPartialResult(ncpResult.toString());
		}
		if (resultListeners != null) {
			for (AudioDSPListener listener : resultListeners) {
				listener.analyzed(event);
			}
		}
	}

	private synchronized void dispatchDone() {
		AudioDSPEvent event = AudioDSPEvent.create(AudioDSPEvent.Type.DETECTION_COMPLETED);
		if (resultListeners != null) {
			for (AudioDSPListener listener : resultListeners) {
				listener.analyzed(event);
			}
		}
	}

	/**
	 * Close problem detector
	 */
	public void close() {
		// Clearing listeners here and in the detector means no further events, including the
		// completion event, are delivered after close. Resetting connected allows a later connect.
		if (detector != null) {
			detector.stop();
		}
		synchronized (this) {
			if (resultListeners != null) {
				resultListeners.clear();
			}
		}
		connected = false;
	}

	/**
	 * Returns at once if never connected; a value of 0 waits without limit, as Thread.join does.
	 */
	public void blockUntilProcessingDone(long maxNumberOfMillis) throws InterruptedException {
		if (detector != null) {
			detector.blockUntilProcessingDone(maxNumberOfMillis);
		}
	}

}
