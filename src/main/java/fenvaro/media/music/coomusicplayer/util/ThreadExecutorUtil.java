package fenvaro.media.music.coomusicplayer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One fixed pool of worker threads for the app's background jobs (library loading, album
 * pictures, lyric search, blurring).
 */
public class ThreadExecutorUtil {
    private static final int POOL_SIZE = 4;
    private static ThreadExecutorUtil instance;

    private final ExecutorService executor;

    private ThreadExecutorUtil() {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "coo-worker-" + count.incrementAndGet());
                // Workers never keep the process alive on their own.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public static synchronized ThreadExecutorUtil getInstance() {
        if (instance == null) {
            instance = new ThreadExecutorUtil();
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
