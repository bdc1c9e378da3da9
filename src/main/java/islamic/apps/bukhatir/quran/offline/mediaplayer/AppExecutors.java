/*
 * Holds one shared set of executors: a single-thread executor for disk work, a fixed pool of three
 * threads for network work, and one that posts tasks to the main looper. Static helpers fetch the
 * lazily built instance and hand a task to the main or network executor, and callers can also take
 * any executor through the getters.
 */
package islamic.apps.bukhatir.quran.offline.mediaplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

  /**
   * Volatile, so a thread that skips the lock in getInstance sees a fully built instance rather
   * than a half-initialised one.
   */
  private static volatile AppExecutors instance;
  private final Executor diskExecutor;
  private final Executor networkExecutor;
  private final Executor mainExecutor;

  private AppExecutors() {
    // Disk tasks run one at a time in submit order. Up to three network tasks run at once, and
    // extra ones wait in the queue.
    this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
        new MainThreadExecutor(), new CurrentThreadExecutor());
  }

  private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread,
      Executor currentThread) {
    this.diskExecutor = diskIO;
    this.networkExecutor = networkIO;
    this.mainExecutor = mainThread;
  }

  public static void runOnMainThread(Runnable command) {
    getInstance().getMainExecutor().execute(command);
  }

  public static void runOnNetwork(Runnable command) {
    getInstance().getNetworkExecutor().execute(command);
  }

  /**
   * Lazy singleton; the null check is repeated inside the lock, so only one instance is created.
   */
  public static AppExecutors getInstance() {
    if (instance == null) {
      synchronized (AppExecutors.class) {
        if (instance == null) instance = new AppExecutors();
      }
    }
    return instance;
  }

  public Executor getDiskExecutor() {
    return diskExecutor;
  }

  public Executor getMainExecutor() {
    return mainExecutor;
  }

  public Executor getNetworkExecutor() {
    return networkExecutor;
  }

  private static class MainThreadExecutor implements Executor {
    /**
     * Bound to the main looper when the executor is created, so any thread may call execute.
     * Posted tasks run later on the main thread, in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override public void execute(Runnable command) {
      handler.post(command);
    }
  }

  private static class CurrentThreadExecutor implements Executor {
    /**
     * Posts to the looper of the thread that calls execute, so building it needs no looper.
     */
    @Override public void execute(Runnable command) {
      new Handler(Looper.myLooper()).post(command);
    }
  }

}
