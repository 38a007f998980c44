package com.velnenor.trackidcommon.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Simple class that executes Runnables one at a time. Whenever one command finishes, the next one
 * is scheduled on the thread pool executor.
 *
 */
public class SimpleCommandQueue {

    /**
     * Threads get a fixed name and run one step below normal priority.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName("CommandQueue.Command");
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    };

    /**
     * One static single-thread executor is shared by every queue instance, so commands from
     * different queues also run one at a time on the same thread.
     */
    private static final Executor THREAD_POOL_EXECUTOR = Executors.newSingleThreadExecutor(sThreadFactory);

    private final ArrayDeque<Runnable> mCommands = new ArrayDeque<>();

    private Runnable mActiveCommand;

    /**
     * Adds a new command to the command queue.
     * @param command The command to be executed, without respect to the UI thread.
     */
    public void add(final Runnable command) {
        synchronized (this) {
            if (command != null) {
                // Wrapped so the next command is scheduled even if this one throws.
                mCommands.offer(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            command.run();
                        } finally {
                            scheduleNext();
                        }
                    }
                });

                // Starts at once only when idle; otherwise the running command's finally block
                // picks this one up.
                if (mActiveCommand == null) {
                    scheduleNext();
                }
            }
        }
    }

    private void scheduleNext() {
        synchronized (this) {
            // Leaves mActiveCommand null when the queue is empty, which marks the queue idle for
            // add().
            mActiveCommand = mCommands.poll();
            if (mActiveCommand != null) {
                THREAD_POOL_EXECUTOR.execute(mActiveCommand);
            }
        }
    }
}
