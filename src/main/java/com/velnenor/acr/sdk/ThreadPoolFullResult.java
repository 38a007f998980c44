package com.velnenor.acr.sdk;

/**
 * Specialized class for start reporting an error, in this case for not being able to handle more fingerprinting.
 */
public class ThreadPoolFullResult extends ResultWrapper {

    /**
     * Carries no data. It differs from ResultWrapper only in reporting the thread-pool-full error.
     */
    public ThreadPoolFullResult() {
    }

    @Override
    public boolean isThreadPoolFullError() {
        return true;
    }
}
