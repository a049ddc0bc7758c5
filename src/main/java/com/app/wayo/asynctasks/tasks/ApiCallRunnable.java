package com.app.wayo.asynctasks.tasks;

/**
 * A task for TaskManager's executors. It records the thread that runs it, so that TaskManager can
 * interrupt it.
 */
public abstract class ApiCallRunnable implements Runnable {

    private volatile Thread thread;

    @Override
    public final void run() {
        thread = Thread.currentThread();
        try {
            execute();
        } finally {
            thread = null;
        }
    }

    protected abstract void execute();

    public Thread getThread() {
        return thread;
    }
}
