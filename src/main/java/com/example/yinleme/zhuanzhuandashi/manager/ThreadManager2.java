/*
 * Runs submitted tasks on one process-wide pool, created together with the lazily made singleton;
 * a null task is dropped.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on a small shared thread pool.
 */
public class ThreadManager2 {
    private static ThreadManager2 instance;
    /**
     * At most three threads run at once; when all are busy, later tasks wait in the pool's queue
     * in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static synchronized ThreadManager2 getInstance() {
        if (instance == null) {
            instance = new ThreadManager2();
        }
        return instance;
    }

    public void run(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
