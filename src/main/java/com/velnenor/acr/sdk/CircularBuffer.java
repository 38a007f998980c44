package com.velnenor.acr.sdk;

/**
 * The Class CircularBuffer is an implementation of a circular buffer of bytes.
 * This version is thread safe (but not optimized for Performance).
 */
public class CircularBuffer {

    /**
     * The buffer.
     */
    private final byte[] mBuffer;

    /**
     * The the maximum capacity of this buffer.
     */
    private final int mBufferCapacity;

    /**
     * The index of the head of the buffer that is giving out the oldest data in the buffer.
     */
    private int mHead;

    /**
     * The index of the tail of the buffer that is containing the newest data in the buffer.
     */
    private int mTail;

    /**
     * The size of the buffer, counted in number of bytes currently in the buffer.
     */
    private int mBufferSize;

    /**
     * Creates a circular buffer with the given capacity.
     *
     * @param capacity the capacity
     */
    public CircularBuffer(int capacity) {
        mBuffer = new byte[capacity];
        mBufferCapacity = capacity;
        reset();
    }

    /**
     * Resets the buffer and clears all data.
     */
    public synchronized void reset() {
        // Only indexes and size are reset; old bytes stay in the array but can no longer be read.
        mBufferSize = 0;
        mHead = 0;
        mTail = 0;
    }

    /**
     * Writes the supplied bytes to the circular buffer
     *
     * @param bytes the supplied data
     * @param length the number of bytes to write
     */
    public synchronized void writeBytes(byte[] bytes, int length) {
        // A write longer than the capacity is dropped whole; nothing from it is stored.
        if (length <= mBufferCapacity) {
            for (int i = 0; i < length; i++) {
                mBuffer[mTail] = bytes[i];
                mTail = (mTail + 1) % mBufferCapacity;
                // Once full, each new byte overwrites the oldest and the head moves with the tail.
                // Example: capacity 4 holding 4 bytes, writing 2 more drops the 2 oldest and size
                // stays 4.
                if (mBufferSize < mBufferCapacity) {
                    mBufferSize++;
                } else {
                    mHead = mTail;
                }
            }
        }
    }

    /**
     * Read bytes from the circular buffer.
     *
     * @param length the length of data to read
     * @param consume true if we should remove the read data from the buffer, false if not
     * @return the bytes
     */
    public synchronized byte[] readBytes(int length, boolean consume) {

        // Asking for more than is stored returns only what is stored, so the result can be shorter
        // than requested, or empty.
        length = Math.min(length, mBufferSize);
        byte[] result = new byte[length];
        int pos = mHead;

        for (int i = 0; i < length; i++) {
            result[i] = mBuffer[pos];
            pos = (pos + 1) % mBufferCapacity;
            // Without consume this is a peek from the head and leaves the buffer unchanged.
            if (consume) {
                mHead = pos;
                mBufferSize--;
            }
            if (pos == mTail) {
                break;
            }
        }
        return result;
    }

    /**
     * Clear the bytes from the buffers head.
     *
     * @param length the length
     */
    public synchronized void clearBytes(int length) {
        // Drops up to length of the oldest bytes without copying them; a larger length just
        // empties the buffer.
        length = Math.min(length, mBufferSize);
        for (int i = 0; i < length; i++) {
            mHead = (mHead + 1) % mBufferCapacity;
            mBufferSize--;
            if (mHead == mTail) {
                break;
            }
        }
    }

    /**
     * Size is the number of bytes currently in the buffer.
     *
     * @return the int
     */
    public synchronized int size() {
        return mBufferSize;
    }

    /**
     * Checks if the buffer is filled.
     *
     * @return true, if the buffer totally filled
     */
    public synchronized boolean isFilled() {
        return mBufferSize == mBufferCapacity;
    }

    /**
     * Checks if the buffer is empty.
     *
     * @return true, if the buffer is empty
     */
    public synchronized boolean isEmpty() {
        // Head and tail also meet when the buffer is full, so only the size tells emptiness
        return mBufferSize == 0;
    }
}
