/*
 * Counts down by polling rather than on its own thread. start records the wall-clock start and
 * arms the timer. Each tick then recomputes the time left from the clock, and once that reaches
 * zero or below it stops the timer and notifies the listener once. setLitener must be called
 * before a tick can expire the timer.
 */
package core;

/**
 * Таймер, который продвигается вызовами tick() из цикла сессии и по истечении delay сообщает слушателю;
 * internalTimeCounter - сколько времени осталось до конца delay.
 */
public class Timer {

    private TimerListener listener;

    public volatile long timerStartTime;
    public volatile long delay;
    public volatile long internalTimeCounter;
    public volatile boolean isStop = true;

    public void setLitener(TimerListener listener) {
        this.listener = listener;
    }

    public void start(long delay) {
        this.delay = delay;
        timerStartTime = System.currentTimeMillis();
        internalTimeCounter = delay;
        isStop = false;
    }

    public void reset(long delay) {
        start(delay);
    }

    public void stop() {
        isStop = true;
    }

    public void tick() {
        if (isStop) {
            return;
        }
        // Worked from the clock, not from the tick count. For example, delay 5000 started at 1000
        // and ticked at 4000 leaves 2000; a tick arriving after the deadline just sees a negative
        // value.
        internalTimeCounter = delay - (System.currentTimeMillis() - timerStartTime);
        if (internalTimeCounter <= 0) {
            // Stopped before the callback, so a listener that calls start again rearms the timer
            // rather than being cancelled.
            isStop = true;
            listener.onTimerComplete();
        }
    }

    public long getEndTime() {
        return timerStartTime + delay;
    }
}
