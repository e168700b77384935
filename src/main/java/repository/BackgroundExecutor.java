/*
 * Holds one fixed pool of two threads, created when the class loads, and hands every caller the
 * same ExecutorService, so all background tasks share those two threads and queued tasks wait
 * while both are busy.
 */
package repository;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ------------------------------------------------------------------------------------------------------------
 *   ▶  BackgroundExecutor
 * ------------------------------------------------------------------------------------------------------------
 *      Shared executor for background work.
 * ------------------------------------------------------------------------------------------------------------
 */
public final class BackgroundExecutor {

    // Fixed pool of two threads.
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static ExecutorService getExecutor() {
        return executor;
    }
}
