/**
 * A Runnable whose run method does nothing.
 */
public final class NoOpRunnable implements Runnable {
  public final void run() { }
}
