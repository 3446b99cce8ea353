package com.valvirel.watasiha.mylibrary;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Small working replacement for the maker's own library, which no registry serves: runs
 * doInBackground on one background thread and onPre/onPostExecute on the main thread. A run
 * cancelled, or replaced by a later execute, delivers nothing.
 */
public class MyAsyncTask {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "MyAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Callback callback;
    private Future<?> future;
    // Changed and read on the main thread only.
    private int run;

    public MyAsyncTask(Callback callback) {
        this.callback = callback;
    }

    public void execute(Context context) {
        final int thisRun = ++run;
        final Handler handler = new Handler(context.getMainLooper());
        callback.onPreExecute();
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                final Object result = callback.doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thisRun == MyAsyncTask.this.run) callback.onPostExecute(result);
                    }
                });
            }
        });
    }

    public void cancel() {
        run++;
        if (future != null) future.cancel(false);
    }

    public interface Callback {
        Object doInBackground();

        void onPostExecute(Object result);

        void onPreExecute();
    }
}
