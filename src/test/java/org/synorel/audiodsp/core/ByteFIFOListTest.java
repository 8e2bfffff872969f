/*
 * Checks ByteFIFOList as a byte queue. Bytes are added at the end; read copies from the front
 * without removing, take removes, and skip and clear discard. The capacity callback is called with
 * each new capacity.
 */
package org.synorel.audiodsp.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ByteFIFOListTest {

	@Test
	public void addsAtTheEndAndReadsFromTheFront() {
		List<Integer> capacities = new ArrayList<>();
		ByteFIFOList list = new ByteFIFOList(2, capacities::add);
		list.add((byte) 1);
		list.addAll(new byte[] { 2, 3, 4, 5, 6 });
		// The seventh byte overflows the capacity of 6, which grows to 6 + 6/2 + 1 = 10.
		list.add((byte) 7);
		// 2 grows straight to the 6 needed, then by half plus one.
		assertEquals(Arrays.asList(6, 10), capacities);

		byte[] two = new byte[2];
		assertEquals(2, list.read(two));
		assertEquals(7, list.size());
		assertEquals(2, list.take(two));
		assertArrayEquals(new byte[] { 1, 2 }, two);
		list.skip(1);
		assertArrayEquals(new byte[] { 4, 5, 6, 7 }, list.readAll());
		// Asking for 20 bytes into a 10-byte array returns only the 4 held.
		assertEquals(4, list.take(new byte[10], 20));
		assertEquals(0, list.size());

		list.addAll(new byte[] { 8, 9 });
		assertArrayEquals(new byte[] { 8, 9 }, list.takeAll());
		list.add((byte) 10);
		// Skipping more bytes than are held just empties the list.
		list.skip(5);
		assertEquals(0, list.size());
		list.add((byte) 11);
		list.clear();
		assertEquals(0, list.take(two));
	}
}
