/*
 * Called once per load, through the main-thread dispatcher.
 */
package loader;

/**
 * Receives the photos found by a LoadRunnable, on the main thread; null when none were found.
 */
public interface LoadCallback {
    void onDataLoaded(LoadResult result);
}
