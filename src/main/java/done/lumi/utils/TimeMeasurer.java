package done.lumi.utils;

public class TimeMeasurer {
  private long lastStartMillis;
  private long elapsedMillis;
  private boolean paused;

  public void start(){
    lastStartMillis = System.currentTimeMillis();
    elapsedMillis = 0;
    paused = false;
  }

  /**
   * Pausing without a later resume leaves lastStartMillis at the old start.
   */
  public void pause(){
    elapsedMillis += System.currentTimeMillis() - lastStartMillis;
    paused = true;
  }

  public void resume(){
    lastStartMillis = System.currentTimeMillis();
    paused = false;
  }

  /**
   * Each read while not paused adds the time since the last start, resume or read, then moves that mark to now.
   */
  public long getElapsedMillis(){
    if (!paused) {
      elapsedMillis += System.currentTimeMillis() - lastStartMillis;
      lastStartMillis = System.currentTimeMillis();
    }

    return elapsedMillis;
  }
}
