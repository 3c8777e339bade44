/*
 * Lazily created singleton that runs submitted Runnables on a fixed-size thread pool shared by
 * every caller.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private final Handler mainHandler;
    private static final ExecutorService threadPool;
    private static ExecutorService serialExecutor;


    static{
        int numberOfCores = Runtime.getRuntime().availableProcessors();
        // Twice the core count, so 4 cores give 8 threads. Extra tasks wait in the pool's queue
        // and run in no fixed order.
        int numberOfThreads = numberOfCores * 2;
        threadPool = Executors.newFixedThreadPool(numberOfThreads);
        serialExecutor = Executors.newSingleThreadExecutor();
    }


    public static BackgroundExecutor getInstance(){
        return InstanceHolder.get();
    }

    public void execute(Runnable runnable){
        threadPool.execute(runnable);
    }

    /**
     * Class initialisation of the holder builds the instance on the first getInstance call,
     * exactly once.
     */
    private static class InstanceHolder{
        private static final BackgroundExecutor instance = new BackgroundExecutor();
        static BackgroundExecutor get(){ return instance; }
    }

    private BackgroundExecutor(){
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

}
