/*
 * Coordinates polling of user addresses through two single-thread executors and a delayed
 * main-thread trigger. Callers get the shared instance, register one listener, and submit
 * runnables: users' position tasks go to poolExecutor and own-location tasks to
 * myLocationPollExecutor, each submission first interrupting threads of tasks still queued.
 * Results reported through the ApiCallListener methods are forwarded to the listener, and
 * startNextCall schedules onNextCall after REQUEST_DELAY milliseconds so the listener drives the
 * next round.
 */
package com.app.wayo.asynctasks;

import android.os.Handler;
import android.util.Log;

import com.app.wayo.asynctasks.tasks.AddressesTaskRunnable;
import com.app.wayo.asynctasks.tasks.ApiCallRunnable;
import com.app.wayo.events.UpdateAddressEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager implements ApiCallListener {

    /**
     * With core and maximum size both 1, each executor runs one task at a time in submission order
     * and holds the rest in its unbounded deque.
     */
    private static final int NUMBER_OF_CORES = 1;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Static and overwritten by the constructor, so only the interval given to the first
     * getInstance call takes effect; later intervals are ignored.
     */
    private static int REQUEST_DELAY = 5000;
    private static TaskManager instance;

    private final BlockingQueue<Runnable>
            updateUsersPositionBlockingQueue;
    private final BlockingQueue<Runnable>
            myLocationRecievedBlockingQueue;

    private ThreadPoolExecutor poolExecutor;
    private ThreadPoolExecutor myLocationPollExecutor;

    private TaskManagerListener callback;
    private Handler delayHandler;

    private TaskManager(int interval) {
        REQUEST_DELAY = interval;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one, and onNextCall later runs on that thread.
        delayHandler = new Handler();

        //Pool executor for users position requests
        updateUsersPositionBlockingQueue = new LinkedBlockingDeque<>();
        poolExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, updateUsersPositionBlockingQueue);

        //Pool executor for my position requests
        myLocationRecievedBlockingQueue = new LinkedBlockingDeque<>();
        myLocationPollExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, myLocationRecievedBlockingQueue);
    }

    public static TaskManager getInstance(int interval) {
        if (instance == null) {
            instance = new TaskManager(interval);
        }

        return instance;
    }

    public void addCallback(TaskManagerListener callback) {
        this.callback = callback;
    }

    public void addTask(List<ApiCallRunnable> tasks) {
        // Queued tasks are not removed: only the threads they report are interrupted, and the new
        // tasks are appended after them.
        cancelAllUpdateUsersPositionCalls();

        for (Runnable task : tasks) {
            poolExecutor.execute(task);
        }
    }

    public void addMyLocationTask(List<ApiCallRunnable> tasks) {
        cancelAllMyUpdatePositionCalls();

        for (Runnable task : tasks) {
            myLocationPollExecutor.execute(task);
        }
    }

    @Override
    public void onTaskDone(ArrayList<UpdateAddressEvent> addresses) {
        if (callback != null) {
            if(addresses == null) {
                Log.d("TASK MANAGER", "onTaskDone - addresses=null -> startNextCall");
                startNextCall();
            } else {
                callback.onAddressesRetrieved(addresses);
                // Schedules the next round only when the queue is empty or its head is an
                // AddressesTaskRunnable, so a finished task followed by other queued work does not
                // trigger one.
                if (needNotifyNextCall()) {
                    Log.d("TASK MANAGER", "onTaskDone - needNotifyNextCall -> startNextCall");
                    startNextCall();
                }
            }
        }
    }

    private boolean needNotifyNextCall() {
        Runnable nextRunnable = updateUsersPositionBlockingQueue.peek();
        return nextRunnable instanceof AddressesTaskRunnable || nextRunnable == null;
    }

    /**
     * Lets a task that produced no addresses still schedule the next round through the null branch
     * of onTaskDone.
     */
    public void notifyTaskDone() {
        onTaskDone(null);
    }


    @Override
    public void onLocationReceivedTaskDone(UpdateAddressEvent data) {
        if (callback != null) {
            callback.onUpdateAddress(data);
        }
    }

    public void startNextCall() {
        // Clearing pending messages first keeps at most one onNextCall pending: with REQUEST_DELAY
        // 5000, calls at 0 s and 1 s fire onNextCall once, at 6 s.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         if (callback != null) {
                                             callback.onNextCall();
                                         }
                                     }
                                 },
                REQUEST_DELAY);
    }

    public void stop() {
        delayHandler.removeCallbacksAndMessages(null);
    }

    public interface TaskManagerListener {
        void onAddressesRetrieved(ArrayList<UpdateAddressEvent> addresses);

        void onNextCall();

        void onUpdateAddress(UpdateAddressEvent address);
    }

    private void cancelAllUpdateUsersPositionCalls() {
        // The array is typed ApiCallRunnable[], so toArray throws ArrayStoreException if any other
        // Runnable is queued. A zero-length array lets toArray size the copy under the queue's
        // lock, so a task taken meanwhile leaves no null slot.
        Runnable[] runnableArray = updateUsersPositionBlockingQueue.toArray(new ApiCallRunnable[0]);
        int len = runnableArray.length;
        synchronized (instance) {
            for (int runnableIndex = 0; runnableIndex < len; runnableIndex++) {
                Thread thread = ((ApiCallRunnable) runnableArray[runnableIndex]).getThread();
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
    }

    private void cancelAllMyUpdatePositionCalls() {
        Runnable[] runnableArray = new ApiCallRunnable[myLocationRecievedBlockingQueue.size()];
        myLocationRecievedBlockingQueue.toArray(runnableArray);
        int len = runnableArray.length;
        synchronized (instance) {
            for (int runnableIndex = 0; runnableIndex < len; runnableIndex++) {
                // A slot can be null when the queue shrank between size() and toArray, since
                // toArray then nulls the element after the last copied one; the cast-and-call
                // throws and the loop moves on.
                try {
                    Thread thread = ((ApiCallRunnable) runnableArray[runnableIndex]).getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
