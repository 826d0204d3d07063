/*
 * Runnable that publishes the repository's current groups to groupLiveData; LiveData.setValue must
 * be called on the main thread.
 */
package app.cutout.listeners;

public final class RefreshRunnable implements Runnable {

    public final CutResRepository repository;

    public RefreshRunnable(CutResRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void run() {
        repository.groupLiveData.setValue(repository.groups);
    }
}
