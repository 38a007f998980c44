package com.sonyericsson.trackid.tracking;

import com.velnenor.trackidcommon.util.Log;

/**
 * Circular buffer for audio samples with fixed circularBuffer capacity. New samples
 * overwrites old.
 */
public class CircularBuffer {
    private final int mCapacity;

    private final byte[] mBuffer;
    /**
     * The current beginning of data to read.
     */
    private int mHead;

    /**
     * The current end of (or after) the data to read.
     */
    private int mTail;

    /**
     * The current amount of audio data in the buffer.
     */
    private int mSize;

    /**
     * All state is guarded by this object's lock.
     */
    public CircularBuffer(int capacity) {
        mBuffer = new byte[capacity];
        mCapacity = capacity;
        Log.d("Created with capacity: " + mCapacity);
        reset();
    }

    /**
     * Resets the values of this buffer.
     */
    public void reset() {
        synchronized (this) {
            mSize = 0;
            mHead = 0;
            mTail = 0;
        }
    }

    /**
     * Writer that writes to a circular buffer. The buffer has a maximum limit;
     * bytes written past this limit overwrite the oldest bytes.
     * Nothing is written if length exceeds the capacity.
     *
     * @param rawData source of bytes to write to circular buffer
     * @param length max number of bytes from rawData to copy
     */
    public synchronized void writeBytes(byte[] rawData, int length) {
        // A write longer than the capacity is dropped whole, not trimmed to its newest bytes.
        if (length <= mCapacity) {
            for (int i = 0; i < length; i++) {
                mBuffer[mTail] = rawData[i];
                mTail = (mTail + 1) % mCapacity;
                if (mSize < mCapacity) {
                    mSize++;
                } else {
                    // Once full, the head moves with the tail, so both point at the oldest byte
                    // and the size stays at capacity.
                    mHead = mTail;
                }
            }
        }
    }

    /**
     * Reads bytes from the circular buffer, up to a limited number.
     * The resulting byte array will have a length less than or equal
     * to length.
     *
     * @param length number of bytes to read
     * @return a byte array containing the requested length of bytes.
     */
    synchronized byte[] readBytes(int length) {
        // Reading does not consume data: the head and size are unchanged, so repeated reads return
        // the same oldest bytes.
        length = Math.min(length, mSize);
        byte[] result = new byte[length];

        for (int i = 0, readPosition = mHead; i < length; i++) {
            result[i] = mBuffer[readPosition];
            readPosition = (readPosition + 1) % mCapacity;
            if (readPosition == mTail) {
                break;
            }
        }
        return result;
    }

    /**
     * Reads bytes from the oldest end, up to a limited number, and removes them from the buffer
     * when consume is true (otherwise it is a peek like readBytes(int)).
     *
     * @param length number of bytes to read
     * @param consume true to remove the bytes read from the buffer
     * @return a byte array of at most length bytes.
     */
    public synchronized byte[] readBytes(int length, boolean consume) {
        byte[] result = readBytes(length);
        if (consume) {
            clearBytes(result.length);
        }
        return result;
    }

    /**
     * Discards from the oldest end under the lock, so no write interleaves between computing and
     * removing.
     */
    void clearOldAudioData(int sampleRate) {
        synchronized (this) {
            // Clear unwanted data in beginning of buffer
            long audioTimeToDiscardFromSoundBufferMs = TrackingPrefs.audioTimeToDiscardFromSoundBufferMs();
            Log.d("audioTimeToDiscardFromSoundBufferMs " + audioTimeToDiscardFromSoundBufferMs);
            int bytesToDiscard = SampleSize.calculate(audioTimeToDiscardFromSoundBufferMs, sampleRate);
            Log.d("bytesToDiscard " + bytesToDiscard);
            clearBytes(bytesToDiscard);
        }
    }

    public synchronized void clearBytes(int length) {
        // Discarding more than is stored just empties the buffer, leaving the head equal to the
        // tail.
        length = Math.min(length, mSize);
        for (int i = 0; i < length; i++) {
            mHead = (mHead + 1) % mCapacity;
            mSize--;
            if (mHead == mTail) {
                break;
            }
        }
    }

    public int size() {
        synchronized (this) {
            return mSize;
        }
    }

    public synchronized boolean isEmpty() {
        return mSize == 0;
    }

    public synchronized boolean isFilled() {
        return mSize == mCapacity;
    }

    /**
     * The answer may already be stale when returned, since the lock is released after isFilled.
     */
    boolean isNotFilled() {
        return !isFilled();
    }
}
