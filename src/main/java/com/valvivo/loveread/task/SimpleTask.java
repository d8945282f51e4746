package com.valvivo.loveread.task;

import android.os.Handler;
import android.os.Looper;

/**
 * A small AsyncTask: doInBackground runs on a worker thread, onPostExecute on the main thread
 * with its result.
 */
public abstract class SimpleTask<T> {

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    public void execute() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
