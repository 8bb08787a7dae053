package com.dorrovo.view.banner.mix;

import android.os.Handler;
import android.os.Looper;

/**
 * Turns the pages of a pager on a timer through a PlayCallback. At the last page the recycle mode
 * decides what comes next: repeat_from_start jumps back to page 0, play_back turns round and plays
 * towards the first page (and back again at page 0).
 */
public class AutoPlayer {

    public enum PlayRecycleMode {
        repeat_from_start,
        play_back
    }

    public interface PlayCallback {
        int getTotal();

        void playTo(int position);

        int getCurrentItem();

        void playPrevious();

        void playNext();
    }

    public final PlayCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PlayRecycleMode playRecycleMode = PlayRecycleMode.repeat_from_start;
    public int timeInterval = 5000;
    public boolean playing;
    public boolean paused;
    /**
     * 1 plays forwards, -1 backwards (play_back mode only).
     */
    public int direction = 1;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            playOnce();
            schedule();
        }
    };

    public AutoPlayer(PlayCallback callback) {
        this.callback = callback;
    }

    public void setPlayRecycleMode(PlayRecycleMode mode) {
        this.playRecycleMode = mode;
    }

    public void setTimeInterval(int ms) {
        this.timeInterval = ms;
    }

    public void play() {
        playing = true;
        paused = false;
        schedule();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (playing && paused) {
            paused = false;
            schedule();
        }
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    /**
     * A page chosen by hand or by the player starts a full interval again.
     */
    public void notifyPageSelected() {
        if (playing && !paused) {
            schedule();
        }
    }

    public void schedule() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, timeInterval);
    }

    public void playOnce() {
        int total = callback.getTotal();
        if (total <= 1) {
            return;
        }
        int current = callback.getCurrentItem();
        if (playRecycleMode == PlayRecycleMode.play_back) {
            if (current >= total - 1) {
                direction = -1;
            } else if (current <= 0) {
                direction = 1;
            }
            if (direction > 0) {
                callback.playNext();
            } else {
                callback.playPrevious();
            }
        } else if (current >= total - 1) {
            callback.playTo(0);
        } else {
            callback.playNext();
        }
    }
}
