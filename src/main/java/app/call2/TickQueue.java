package app.call2;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.imageloader.Logger2;

/**
 * Hands queued items to a consumer one at a time, at a fixed interval.
 */
abstract public class TickQueue {

    private Timer timer;
    private final ArrayList items = new ArrayList();
    private final TickConsumer listener;
    private final long intervalMs;
    private Boolean stopped = true;


    public TickQueue(TickConsumer listener, long interval){
        this.listener = listener;
        this.intervalMs = interval;
    }

    /**
     * Pass the oldest item to the consumer, or stop the timer when the queue is empty
     */
    private synchronized void dispatchNext(){
        // Runs on the timer thread. The item is removed only after the consumer returns.
        if (!items.isEmpty()) {
            Object top = items.get(0);
            listener.onItem(top);
            items.remove(0);
        }
        else
            stopTimer();
    }

    /**
     * Start interval events
     */
    private void startTimer() {
        stopped = false;
        try {
            // A cancelled Timer cannot be scheduled again, so each start creates a new one.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    dispatchNext();
                }
            };
            timer.schedule(task, intervalMs, intervalMs);
        } catch (Exception e) {
            Logger2.error("TickQueue", "Can not schedule TickQueue timer" + e);
        }
    }

    /**
     * Stop interval events
     */
    private void stopTimer(){
        timer.cancel();
        stopped = true;
    }

    /**
     * Add new entry to queue and start dispatching if stopped
     */
    public synchronized void enqueue(Object item){
        items.add(item);
        // A running timer picks up new items on its next tick.
        if (stopped)
            startTimer();
    }


    @Override
    public void finalize() {
        if (timer != null){
            timer.cancel();
        }
    }

    public interface TickConsumer{
        void onItem(Object item);
    }
}
