/*
 * Times code in wall-clock milliseconds from construction and logs the results at error level
 * under the class name, either since the last lap mark or since start.
 */
package com.valvirel.watasiha.timestamp;

import android.util.Log;

public class StopWatch {
    private long startTime;
    private long lapTime;
    public StopWatch(){
        start();
    }

    public void start(){
        startTime = System.currentTimeMillis();
        lapTime = startTime;
    }

    public void showElapsed(String msg){
        Log.e(getClass().getName(), msg + " " + (System.currentTimeMillis() - lapTime) );
    }

    /**
     * Logs, then moves the lap mark; laps taken 100 and 250 ms after start print 100 and 150.
     */
    public void showLapTime(String msg) {
        showElapsed(msg);
        lapTime = System.currentTimeMillis();
    }

    public void showElapsedTime() {
        Log.e(getClass().getName(), "elapsed " + (System.currentTimeMillis() - startTime));
    }
}
