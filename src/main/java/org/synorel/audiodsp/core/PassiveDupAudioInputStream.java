package org.synorel.audiodsp.core;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.TargetDataLine;

/**
 * Passive duplicator AudioInputStream buffers all data processed over it (ie.
 * read).
 */
public class PassiveDupAudioInputStream extends AudioInputStream {

    /**
     * Holds a copy of every byte read until it is flushed by getAllFromBuffer or
     * getDataFromBuffer.
     */
    private ByteFIFOList buffer = new ByteFIFOList();
    private boolean marked;
    /**
     * This is the buffer size at mark time, less the bytes flushed since. Flushing stops at this
     * position, so bytes read after the mark stay available for reset.
     */
    private int markPosition = -1;
    private int markReadLimit = -1;
    private boolean closed;

    public PassiveDupAudioInputStream(TargetDataLine line) {
        super(line);
    }

    public PassiveDupAudioInputStream(InputStream stream, AudioFormat format, long length) {
        super(stream, format, length);
    }

    public PassiveDupAudioInputStream(AudioInputStream inputStream) {
        super(inputStream, inputStream.getFormat(), AudioSystem.NOT_SPECIFIED);
    }

    /**
     * Reads {@code 1 byte} from the stream.
     *
     * @return next byte of the stream as integer, or {@code -1} if the end has
     * been reached.
     * @throws java.io.IOException if the frame size is greater than one or
     * reading fails
     */
    @Override
    public int read() throws IOException {

        // Single-byte reads only make sense for one-byte frames.
        if (frameSize != 1) {
            throw new IOException("cannot read a single byte if frame size > 1");
        }

        int aByte;

        try {
            byte[] data = new byte[1];
            // Goes through read(byte[], int, int) so the byte is also buffered. A zero-length read
            // is reported as end of stream.
            aByte = (read(data) > 0) ? (data[0] & 0xff) : -1;
        } catch (IOException e) {
            closed = true;
            throw e;
        }

        if (aByte == -1) {
            closed = true;
        }

        return aByte;
    }

    /**
     * Fills array of bytes from this AudioInputStream, starting at offset zero
     * ({@code 0}), and duplicates the read bytes into the buffer.
     *
     * @param b the byte array to be filled
     * @return the number of bytes having been read into the provided {@code b}
     * array, or {@code -1} if the end has been reached.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Fills (part of) the array of bytes from this AudioInputStream, starting
     * at the provided {@code offset} and up to the provided {@code length},
     * and duplicates the read bytes into the buffer.
     *
     * @param b the byte array to be filled
     * @param off the offset, from which the {@code b} array is to be filled
     * @param len the length, relative to the {@code off} offset, up to which
     * the {@code b} array is to be filled
     * @return the number of bytes having been read into the provided {@code b}
     * array, or {@code -1} if the end has been reached.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        int n;
        try {
            n = super.read(b, off, len);
        } catch (IOException e) {
            closed = true;
            throw e;
        }

        // If we don't get any more data then automatically close the buffer,
        // that is, indicate end-of-stream.
        if (n == -1) {
            closed = true;
        } else if (n > 0) {

            // Duplicate the read bytes into the buffer
            byte[] dupBuf = new byte[n];
            // Copied because the caller owns b and may overwrite it.
            System.arraycopy(b, off, dupBuf, 0, n);
            appendToBuffer(dupBuf);
        }

        return n;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        super.close();
    }

    private synchronized void appendToBuffer(byte[] data) {

        buffer.addAll(data);

        // If the readlimit has been exceeded, then disable mark capabilities:
        if (marked && markPosition > 0 && markPosition + markReadLimit < buffer.size()) {
            marked = false;
            markPosition = -1;
            markReadLimit = -1;
        }
    }

    /**
     * Flushes the buffer.
     *
     * @return the byte array having been buffered
     */
    public synchronized byte[] getAllFromBuffer() {

        byte[] data;

        // With a mark inside the buffer, only the bytes before it are returned and the mark moves
        // to 0. Example: with 300 buffered and the mark at 120, 120 bytes are returned and 180 are
        // kept.
        if (!marked || markPosition <= 0 || markPosition >= buffer.size()) {
            data = buffer.takeAll();
            if (marked && markPosition > 0) {
                markPosition = 0;
            }
        } else {
            data = new byte[markPosition];
            getDataFromBuffer(data);
            markPosition = 0;
        }

        return data;
    }

    /**
     * Flushes a given maximum number of bytes.
     *
     * @param data byte array in which to place the bytes that will be flushed.
     * @return the number of bytes fetched.
     */
    public synchronized int getDataFromBuffer(byte[] data) {

        // A null or empty array returns 0 and leaves the buffer untouched.
        int len = data != null ? data.length : 0;

        if (len <= 0) {
            return len;
        }

        // Trim number of bytes read if necessary
        if (marked && markPosition > 0 && markPosition < buffer.size() && len > markPosition) {
            len = markPosition;
        }

        int n = buffer.take(data, len);
        // The mark is counted from the front of the buffer, so it moves back by the bytes flushed.
        if (marked && markPosition > 0) {
            markPosition -= n;
        }
        return n;
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (markSupported() && readlimit >= 0) {
            super.mark(readlimit);
            marked = true;
            // The mark is counted in bytes buffered but not yet flushed.
            markPosition = buffer.size();
            markReadLimit = readlimit;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        // The underlying stream rewinds first. The buffer is then cut back to the mark, so reread
        // bytes are not buffered twice. The mark is single use.
        super.reset();
        if (markSupported() && marked && markPosition >= 0) {
            buffer.setCount(markPosition);
            marked = false;
            markPosition = -1;
            markReadLimit = -1;
        } else {
            throw new IOException("Resetting to invalid mark");
        }
    }

    /**
     * Set by end of stream, a failed read or close().
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Matches the limit that getAllFromBuffer applies.
     */
    public synchronized int availableInBuffer() {
        return (!marked || markPosition <= 0 || markPosition >= buffer.size()) ? buffer.size() : markPosition;
    }
}
