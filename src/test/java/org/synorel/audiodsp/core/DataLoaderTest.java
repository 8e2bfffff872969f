/*
 * Checks DataLoader.toAudioData, which turns raw PCM bytes into rows of float samples, two per row
 * here. Signed 8-, 16- and 24-bit samples are converted in either byte order, unsigned bytes are
 * centred, and only the first channel is kept. A trailing part row is dropped, and null is
 * returned for input it cannot convert.
 */
package org.synorel.audiodsp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

public class DataLoaderTest {

	/** Converts with two samples per frame and checks that every row holds a converted frame. */
	private static float[][] convert(byte[] data, int bits, boolean bigEndian) {
		return convert(data, new AudioFormat(8000, bits, 1, true, bigEndian));
	}

	private static float[][] convert(byte[] data, AudioFormat format) {
		// The final argument is the number of samples per row; getNumFrames counts rows.
		AudioData ad = DataLoader.toAudioData(data, data.length, format, 2);
		assertEquals(ad.getAllSrcData().length, ad.getNumFrames());
		return ad.getAllSrcData();
	}

	@Test
	public void convertsEveryFullFrameInBothByteOrders() {
		assertArrayEquals(new float[][] { { 1, -2 }, { 127, -128 } }, convert(new byte[] { 1, -2, 127, -128 }, 8, false));
		float[][] sixteen = { { 258, -2 }, { 1, -32768 } };
		// Big-endian: bytes 1, 2 give 1·256 + 2 = 258; -1, -2 give 0xFFFE = -2; -128, 0 give
		// 0x8000 = -32768.
		assertArrayEquals(sixteen, convert(new byte[] { 1, 2, -1, -2, 0, 1, -128, 0 }, 16, true));
		assertArrayEquals(sixteen, convert(new byte[] { 2, 1, -2, -1, 1, 0, 0, -128 }, 16, false));
		// The two bytes after the single full 24-bit frame are a tail and are dropped.
		float[][] twentyFour = { { 66051, -2 } };
		// Bytes 1, 2, 3 give 65536 + 512 + 3 = 66051, and -1, -1, -2 give 0xFFFFFE = -2. A row of
		// two 24-bit samples needs 6 bytes, so 8 bytes hold one row.
		assertArrayEquals(twentyFour, convert(new byte[] { 1, 2, 3, -1, -1, -2, 9, 9 }, 24, true));
		assertArrayEquals(twentyFour, convert(new byte[] { 3, 2, 1, -2, -1, -1, 9, 9 }, 24, false));
	}

	@Test
	public void centresUnsignedBytesAndConvertsTheFirstChannelOnly() {
		AudioFormat unsigned = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 8000, 8, 1, 1, 8000, false);
		// 128 is subtracted from each unsigned byte: -128 (128) gives 0, 0 gives -128, -1 (255)
		// gives 127, and 127 gives -1.
		assertArrayEquals(new float[][] { { 0, -128 }, { 127, -1 } }, convert(new byte[] { -128, 0, -1, 127 }, unsigned));
		// Left samples 1 and -2, right samples 7 and 9.
		float[][] left = convert(new byte[] { 1, 0, 7, 0, -2, -1, 9, 0 }, new AudioFormat(8000, 16, 2, true, false));
		assertArrayEquals(new float[][] { { 1, -2 } }, left);
	}

	@Test
	public void refusesWhatItCannotConvert() {
		byte[] data = new byte[64];
		AudioFormat ulaw = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
		// Both μ-law and, on the next line, 32-bit samples give null rather than data.
		assertNull(DataLoader.toAudioData(data, 64, ulaw, 2));
		assertNull(DataLoader.toAudioData(data, 64, new AudioFormat(8000, 32, 1, true, false), 2));
		// A length of 65 bytes, one more than the array holds and not a whole number of 16-bit
		// frames, also gives null.
		assertNull(DataLoader.toAudioData(data, 65, new AudioFormat(8000, 16, 1, true, false), 2));
	}
}
