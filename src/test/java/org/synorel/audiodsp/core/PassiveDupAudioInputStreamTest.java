/*
 * Checks PassiveDupAudioInputStream, which keeps a copy of every byte read through it so that
 * another party can fetch those bytes from its buffer. While a mark holds, only bytes before the
 * mark are handed out. A reset cuts the copy back to the mark, and fetching bytes from before the
 * mark moves it back by that many. Reaching the end of the wrapped stream marks it closed.
 */
package org.synorel.audiodsp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.junit.Test;

public class PassiveDupAudioInputStreamTest {

	private static PassiveDupAudioInputStream bytes(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			// Each byte holds its own position, so the contents show which bytes were copied.
			data[i] = (byte) i;
		}
		return new PassiveDupAudioInputStream(
				new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 8, 1, true, false), n));
	}

	@Test
	public void keepsEveryByteReadAndCutsTheCopyBackOnReset() throws Exception {
		PassiveDupAudioInputStream stream = bytes(10);
		byte[] four = new byte[4];
		assertEquals(4, stream.read(four));
		assertEquals(4, stream.availableInBuffer());
		stream.mark(100);
		stream.read(four);

		// Only the bytes before the mark are handed out while it holds.
		assertEquals(4, stream.availableInBuffer());
		assertArrayEquals(new byte[] { 0, 1, 2, 3 }, stream.getAllFromBuffer());
		// The copies of bytes 4 to 7 are dropped, and the next read returns them again.
		stream.reset();
		assertEquals(4, stream.read(four));
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, four);
		byte[] two = new byte[2];
		// Fetching takes bytes from the front of the buffer, up to the array's length.
		assertEquals(2, stream.getDataFromBuffer(two));
		assertArrayEquals(new byte[] { 4, 5 }, two);

		assertFalse(stream.isClosed());
		// Only bytes 8 and 9 remain; the read after them returns -1 and sets closed.
		assertEquals(2, stream.read(four));
		assertEquals(-1, stream.read(four));
		assertTrue(stream.isClosed());
		// Bytes 6 and 7, left after 4 and 5 were fetched, followed by 8 and 9.
		assertArrayEquals(new byte[] { 6, 7, 8, 9 }, stream.getAllFromBuffer());
	}

	@Test
	public void flushingBeforeTheMarkMovesItBack() throws Exception {
		PassiveDupAudioInputStream stream = bytes(12);
		byte[] four = new byte[4];
		stream.read(four);
		stream.mark(100);
		stream.read(four);
		// Bytes 0 and 1 come from before the mark, so the mark moves back 2. After the reset, the
		// buffer is cut to bytes 2 and 3, and the reread appends 4 to 7.
		assertEquals(2, stream.getDataFromBuffer(new byte[2]));
		stream.reset();
		stream.read(four);
		assertArrayEquals(new byte[] { 2, 3, 4, 5, 6, 7 }, stream.getAllFromBuffer());

		// A flush of the whole buffer, up to a mark at its end, leaves the mark at its front.
		byte[] two = new byte[2];
		stream.read(two);
		stream.mark(100);
		// The buffer, 2 to 9, is fetched in full, so the mark at its end moves to the front; the
		// reset then drops bytes 10 and 11.
		stream.getAllFromBuffer();
		stream.read(two);
		stream.reset();
		assertEquals(0, stream.availableInBuffer());
	}

	@Test
	public void closeMarksTheStreamClosed() throws Exception {
		PassiveDupAudioInputStream stream = bytes(4);
		// Closing works even before anything has been read.
		stream.close();
		assertTrue(stream.isClosed());
	}
}
