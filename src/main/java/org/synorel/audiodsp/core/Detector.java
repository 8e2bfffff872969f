/*
 * Runs the analysis on its own daemon thread: every 100 ms it checks whether the duplicated
 * stream's buffer holds a three-second chunk, takes it, converts it with DataLoader, measures it
 * with a new SignalPropertiesExtractor and adds the result to one cumulative
 * NoiseClassifierResult, which is sent to the listeners. connectToStream must come before start,
 * and once the stream is closed with less than a chunk buffered the done event goes out and the
 * loop ends.
 */
package org.synorel.audiodsp.core;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;

public final class Detector implements Runnable {
	private Thread thread;
	private PassiveDupAudioInputStream pais;
	private int chunkSize;
	private NoiseClassifierResult classifierResult = new NoiseClassifierResult();
	private volatile boolean running;
	private List<AudioDSPRawResultListener> listeners;

	public void connectToStream(PassiveDupAudioInputStream pais) {
		if (!running) {
			this.pais = pais;
			// three seconds of audio per processed chunk
			chunkSize = 3 * (int) this.pais.getFormat().getFrameRate() * this.pais.getFormat().getFrameSize();
		}

	}

	public void start() {
		if (!running && pais != null) {
			thread = new Thread(this, "Detector");
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public void run() {
		running = true;
		while (running) {
			// Bytes left below one chunk when the stream closes are never analysed.
			if (pais.availableInBuffer() >= chunkSize) {
				byte[] chunk = new byte[chunkSize];
				int len = pais.getDataFromBuffer(chunk);
				AudioFormat format = pais.getFormat();
				SignalPropertiesExtractor prop = new SignalPropertiesExtractor();
				AudioData ad = DataLoader.toAudioData(chunk, len, format, prop.getFftSize());
				// The same result object is dispatched every time, so listeners see the running
				// total, not just this chunk.
				classifierResult.add(prop.processData(ad));
				dispatchResult(classifierResult);
			} else if (pais.isClosed()) {
				running = false;
				dispatchDone();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				// ignore
			}
		}
	}

	private synchronized void dispatchDone() {
		AudioDSPRawResultEvent event = new AudioDSPRawResultEvent();
		event.setDone(true);
		if (listeners != null) {
			for (AudioDSPRawResultListener listener : listeners) {
				listener.nextRawResult(event);
			}
		}
	}

	public synchronized void addListener(AudioDSPRawResultListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<AudioDSPRawResultListener>();
		}
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(AudioDSPRawResultListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	private synchronized void dispatchResult(NoiseClassifierResult result) {
		AudioDSPRawResultEvent event = new AudioDSPRawResultEvent(result);
		if (listeners != null) {
			for (AudioDSPRawResultListener listener : listeners) {
				listener.nextRawResult(event);
			}
		}
	}

	/**
	 * Ends the loop after its current pass without a done event reaching anyone, since the
	 * listeners are cleared here.
	 */
	public synchronized void stop() {
		running = false;
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * A zero timeout makes join wait until the thread ends.
	 */
	public void blockUntilProcessingDone(long maxNumberOfMillis) throws InterruptedException {
		if (thread != null) {
			thread.join(maxNumberOfMillis);
		}
	}

}
