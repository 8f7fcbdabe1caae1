/*
 * Runs a thread loop that sleeps for sleepTime milliseconds, then runs the Runnable passed to the
 * constructor (if one was given), then calls afterRun(), and repeats until stopSession() is
 * called. Subclasses can put their per-tick work in afterRun() and can change the pause through
 * the protected sleepTime field.
 */
package threading;

/**
 * Поток с циклом: пауза sleepTime, затем afterRun(); для ClientSession и ConnectionListener.
 */
public class Session extends Thread {

    public int id;
    protected long sleepTime = 100;
    /**
     * Volatile so that a stopSession() call from another thread is seen by the loop. The loop only
     * checks it after a full sleep and pass, so stopping takes up to one more iteration.
     */
    private volatile boolean isExit = false;

    public Session(Runnable target, String name, int id, int sleepTime) {
        super(target, name);
        this.id = id;
        this.sleepTime = sleepTime;
    }

    public Session(Runnable target, String name, int id) {
        super(target, name);
        this.id = id;
    }

    public Session(String name, int id) {
        super(name);
        this.id = id;
    }

    @Override
    public void run() {
        while (!isExit) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // прерывание сна игнорируется, цикл продолжается
            }
            // Thread.run() calls the constructor's Runnable when one was given and does nothing
            // otherwise, so sessions built with the name-only constructor only run afterRun().
            super.run();
            afterRun();
        }
    }

    public void afterRun() {

    }

    public void stopSession() {
        isExit = true;
    }
}
