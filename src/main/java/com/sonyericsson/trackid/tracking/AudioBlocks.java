package com.sonyericsson.trackid.tracking;

/**
 * Helper class that contains the possible values for how many audio blocks we want to
 * export when generating fingerprints.
 */
enum AudioBlocks {

    /**
     * One block, 3.5 seconds of audio.
     */
    ONE(3.5, 1),

    /**
     * Two blocks, 6.5 seconds of audio.
     */
    TWO(6.5, 2);

    /**
     * Seconds do not scale with the block count: TWO covers 6.5 s, not 2 × 3.5 s.
     */
    private final double mSeconds;
    private final int mValue;

    private AudioBlocks(double seconds, int value) {
        mSeconds = seconds;
        mValue = value;
    }

    /**
     * Get the seconds for the block.
     *
     * @return double containing seconds.
     */
    public double toSeconds() {
        return mSeconds;
    }

    /**
     * @return the value for this block.
     */
    public int intValue() {
        return mValue;
    }
}
