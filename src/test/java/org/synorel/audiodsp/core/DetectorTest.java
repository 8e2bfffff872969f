package org.synorel.audiodsp.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Test;

public class DetectorTest {

	@Test
	public void sendsTheCumulativeResultPerChunkThenDone() throws Exception {
		// 7 s of 8000 Hz silence: two full chunks, and the last second is never analysed.
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		PassiveDupAudioInputStream stream = new PassiveDupAudioInputStream(
				new AudioInputStream(new ByteArrayInputStream(new byte[7 * 8000 * 2]), format, 7 * 8000));
		// The same result object grows, so its size is taken when each event arrives; -1 marks done.
		List<Integer> sizes = new CopyOnWriteArrayList<>();
		Detector detector = new Detector();
		detector.addListener(event -> sizes.add(event.isDone() ? -1 : event.getNcResult().getPartialResults().size()));
		detector.connectToStream(stream);
		detector.start();

		byte[] buffer = new byte[4096];
		while (stream.read(buffer) != -1) {
		}
		detector.blockUntilProcessingDone(10000);
		assertEquals(Arrays.asList(1, 2, -1), sizes);
	}
}
