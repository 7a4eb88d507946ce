package com.velvivan.drum.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its CallBack on the main thread at once and then every interval, from construction until
 * stop(); restart() begins the calls again one interval later.
 */
public class EasyTimer {
    public interface CallBack {
        void execute();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private final int intervalMillis;

    public EasyTimer(final int intervalMillis, final CallBack callBack) {
        tick = new Runnable() {
            @Override
            public void run() {
                callBack.execute();
                handler.postDelayed(this, intervalMillis);
            }
        };
        this.intervalMillis = intervalMillis;
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public void restart() {
        stop();
        handler.postDelayed(tick, intervalMillis);
    }
}
