package done.lumi.swipe;

/**
 * Load timing and progress state for one page load.
 */
class PageFragment$WebState {
    long endTime;
    boolean failed = false;
    int maxProgress;
    boolean started = false;
    long startTime;

    PageFragment$WebState() {
    }

    long elapsedMillis() {
        // An endTime of 0 means the load is still running, so the current time is used.
        long last = this.endTime == 0 ? System.currentTimeMillis() : this.endTime;
        return last - this.startTime;
    }

    void start() {
        this.started = true;
        this.startTime = System.currentTimeMillis();
        // Reset to 0 so elapsed time is measured as still running.
        this.endTime = 0;
        this.failed = false;
        this.maxProgress = 0;
    }
}
