package com.app.bookstore.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task at start() and then every period milliseconds, on a timer thread, until stop().
 */
public class TimeTaskUtils {

    private final long period;
    private final TimerTask task;
    private Timer timer;

    public TimeTaskUtils(long period, TimerTask task) {
        this.period = period;
        this.task = task;
    }

    public void start() {
        timer = new Timer(true);
        timer.schedule(task, 0, period);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
