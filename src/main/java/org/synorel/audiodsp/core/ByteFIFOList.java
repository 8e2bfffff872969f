package org.synorel.audiodsp.core;

/**
 * FIFO list containing bytes.
 * <p>
 * Buffer is essentially an array that grows when more capacity is needed,
 * with tools to append data to its end and to read or take data from its
 * beginning.
 */
public class ByteFIFOList {

	/**
	 * Capacity listener.
	 * 
	 * @see ByteFIFOList
	 */
	public interface CapacityListener {
		/**
		 * Called when {@link ByteFIFOList} is resized.
		 * 
		 * @param newSize
		 *            new size of the buffer
		 */
		void resized(int newSize);
	}

	/**
	 * Default capacity of buffer.
	 */
	public static final int DEFAULT_CAPACITY = 16;

	private final CapacityListener listener;

	/**
	 * Buffer of data
	 */
	private byte[] buffer;

	/**
	 * Amount of bytes currently written to the buffer
	 */
	private int count;

	/**
	 * Creates {@link ByteFIFOList} with default capacity (16)
	 */
	public ByteFIFOList() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Creates {@link ByteFIFOList} with given capacity
	 * 
	 * @param capacity
	 *            capacity of the created buffer
	 */
	public ByteFIFOList(int capacity) {
		this(capacity, null);
	}

	/**
	 * Creates {@link ByteFIFOList} with given capacity and capacity listener
	 * 
	 * @param capacity
	 *            capacity of the created buffer
	 * @param listener
	 *            listener notified when the buffer is resized, may be null
	 */
	public ByteFIFOList(int capacity, CapacityListener listener) {
		// A negative capacity throws NegativeArraySizeException; 0 is allowed and grows to 1 on
		// the first add.
		buffer = new byte[capacity];
		this.listener = listener;
	}

	CapacityListener getListener() {
		return listener;
	}

	/**
	 * Increases capacity of buffer to at least given number of bytes
	 * 
	 * @param minCapacity
	 *            minimum required capacity of buffer
	 */
	private void ensureCapacity(int minCapacity) {
		int oldCapacity = buffer.length;
		if (minCapacity > oldCapacity) {
			// Grows by half plus one, e.g. 16 to 25, or straight to minCapacity when that is
			// larger.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}

			byte[] values = new byte[newCapacity];
			// Copies the whole old array, including bytes past count.
			System.arraycopy(this.buffer, 0, values, 0, oldCapacity);

			this.buffer = values;

			if (getListener() != null) {
				// Reports the new capacity, not the byte count, and runs while this list's lock is
				// held by add or addAll.
				getListener().resized(newCapacity);
			}

		}
	}

	/**
	 * Add a {@code byte} to the end of {@link ByteFIFOList}
	 * 
	 * @param value
	 *            byte to be added
	 */
	public synchronized void add(byte value) {
		if (capacity() < count + 1) {
			ensureCapacity(count + 1);
		}
		buffer[count] = value;
		count++;
	}

	/**
	 * Add all bytes from the given array to the end of {@link ByteFIFOList}
	 * 
	 * @param bytes
	 *            array of {@code byte}s
	 */
	public synchronized void addAll(byte[] bytes) {
		// A null array throws NullPointerException.
		int inputLength = bytes.length;
		if (capacity() < count + inputLength) {
			ensureCapacity(count + inputLength);
		}
		System.arraycopy(bytes, 0, buffer, count, inputLength);
		count += inputLength;
	}

	final int capacity() {
		return buffer.length;
	}

	/**
	 * Get all bytes currently stored in {@link ByteFIFOList}
	 * <p>
	 * Use only when necessary - this may cause unnecessary copying of data.
	 * 
	 * @return all data stored in buffer
	 */
	public synchronized byte[] readAll() {
		byte[] result = new byte[count];
		// Returns a copy; count is unchanged.
		System.arraycopy(buffer, 0, result, 0, count);
		return result;
	}

	/**
	 * Get all bytes currently stored in {@link ByteFIFOList} and "clear" the
	 * buffer. Buffer is not cleared in real sense - only number of stored bytes
	 * is set to zero.
	 * <p>
	 * Use only when necessary - this may cause unnecessary copying of data.
	 * 
	 * @return all data stored in buffer
	 */
	public synchronized byte[] takeAll() {
		byte[] result = new byte[count];
		System.arraycopy(buffer, 0, result, 0, count);
		// Bytes stay in the array and capacity never shrinks; later adds overwrite them.
		count = 0;
		return result;
	}

	/**
	 * "Clear" the buffer. Buffer is not cleared in real sense - only number of
	 * stored bytes is set to zero.
	 */
	public synchronized void clear() {
		count = 0;
	}

	/**
	 * Get amount of data stored in {@link ByteFIFOList}
	 * 
	 * @return amount of data stored in {@link ByteFIFOList}
	 */
	public synchronized int size() {
		return count;
	}

	/**
	 * Get number of bytes given as the size of provided array and store them
	 * into the given array without deleting them from the buffer
	 * 
	 * @param bytes
	 *            an array that read bytes will be stored to
	 * @return number of read bytes
	 */
	public synchronized int read(byte[] bytes) {
		if (bytes == null || bytes.length < 1) {
			return 0;
		}

		return read(bytes, bytes.length);
	}

	/**
	 * Get at maximum {@code numberOfBytes} bytes and store them into the given
	 * array without deleting them from the buffer
	 * 
	 * @param bytes
	 *            an array that read bytes will be stored to
	 * @param numberOfBytes
	 *            maximum number of read bytes
	 * @return number of read bytes
	 */
	public synchronized int read(byte[] bytes, int numberOfBytes) {
		if (bytes == null || bytes.length < 1) {
			return 0;
		}

		// The result is clamped to stored bytes and array length, so it can be smaller than
		// requested and is 0 when empty.
		if (numberOfBytes > count)
			numberOfBytes = count;
		if (numberOfBytes > bytes.length)
			numberOfBytes = bytes.length;

		System.arraycopy(buffer, 0, bytes, 0, numberOfBytes);

		return numberOfBytes;
	}

	/**
	 * Get number of bytes given as the size of provided array and store them
	 * into the given array and delete them from the buffer
	 * 
	 * @param bytes
	 *            an array that read bytes will be stored to
	 * @return number of read bytes
	 */
	public synchronized int take(byte[] bytes) {
		if (bytes == null || bytes.length < 1) {
			return 0;
		}

		return take(bytes, bytes.length);
	}

	/**
	 * Get at maximum {@code numberOfBytes} bytes and store them into the given
	 * array and delete them from the buffer
	 * 
	 * @param bytes
	 *            an array that read bytes will be stored to
	 * @param numberOfBytes
	 *            maximum number of read bytes
	 * @return number of read bytes
	 */
	public synchronized int take(byte[] bytes, int numberOfBytes) {
		if (bytes == null || bytes.length < 1) {
			return 0;
		}

		if (numberOfBytes > count) {
			numberOfBytes = count;
		}
		if (numberOfBytes > bytes.length) {
			numberOfBytes = bytes.length;
		}

		System.arraycopy(buffer, 0, bytes, 0, numberOfBytes);

		if (count - numberOfBytes > 0) {
			// Remaining bytes shift to the front: with count 10, taking 4 moves bytes 4..9 to 0..5
			// and leaves count 6.
			System.arraycopy(buffer, numberOfBytes, buffer, 0, count - numberOfBytes);
			count -= numberOfBytes;
		} else {
			count = 0;
		}

		return numberOfBytes;
	}

	public synchronized void skip(int n) {
		// n of zero or less leaves count unchanged; n at or above count empties the list. With
		// count 10, skip(3) keeps 7 bytes.
		int targetCount = count;

		if (n > 0)
			targetCount -= n;

		if (count > 0 && targetCount > 0) {
			if (targetCount < count) {
				System.arraycopy(buffer, n, buffer, 0, targetCount);
				count = targetCount;
			}
		} else {
			count = 0;
		}

	}

	/**
	 * Sets the number of stored bytes
	 * 
	 * @param count
	 *            new number of stored bytes
	 */
	synchronized void setCount(int count) {
		// Not checked against capacity; callers must keep it between 0 and capacity().
		this.count = count;
	}

}
