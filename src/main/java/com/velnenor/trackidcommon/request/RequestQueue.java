package com.velnenor.trackidcommon.request;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs history requests in the order they are added, at most a given number at a time, on
 * background threads (which end when the queue has been idle for a while).
 */
public class RequestQueue {

    private static final long IDLE_SECONDS = 30;
    private static final AtomicInteger sQueueCount = new AtomicInteger();

    private final ThreadPoolExecutor mExecutor;

    /**
     * @param maxRunningRequests how many requests may run at the same time
     */
    public RequestQueue(int maxRunningRequests) {
        final int queueNumber = sQueueCount.incrementAndGet();
        ThreadFactory threadFactory = new ThreadFactory() {
            private final AtomicInteger mThreadCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable,
                        "HistoryRequestQueue-" + queueNumber + "-" + mThreadCount.incrementAndGet());
            }
        };
        mExecutor = new ThreadPoolExecutor(maxRunningRequests, maxRunningRequests, IDLE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request; it runs when a place is free. Null is ignored.
     */
    public void addRequest(HistoryRequest request) {
        if (request != null) {
            mExecutor.execute(request);
        }
    }
}
