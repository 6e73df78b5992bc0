package done.lumi.utils;

public class TimeMeasurer {
  private long lastStartMillis;
  private long elapsedMillis;

  public void start(){
    lastStartMillis = System.currentTimeMillis();
    elapsedMillis = 0;
  }

  /**
   * Pausing without a later resume leaves lastStartMillis at the old start.
   */
  public void pause(){
    elapsedMillis += System.currentTimeMillis() - lastStartMillis;
  }

  public void resume(){
    lastStartMillis = System.currentTimeMillis();
  }

  /**
   * Each read adds the time since the last start, resume or read, then moves that mark to now.
   */
  public long getElapsedMillis(){
    elapsedMillis += System.currentTimeMillis() - lastStartMillis;
    lastStartMillis = System.currentTimeMillis();

    return elapsedMillis;
  }
}
