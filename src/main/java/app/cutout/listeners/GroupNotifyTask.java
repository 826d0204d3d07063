/*
 * Pushes the repository's own groups list, not a copy, into groupLiveData; it runs on the
 * repository's handler, and LiveData.setValue requires the main thread.
 */
package app.cutout.listeners;

public final class GroupNotifyTask implements Runnable {

    public final CutResRepository repository;

    public GroupNotifyTask(CutResRepository repository) {
        this.repository = repository;
    }

    @Override
    public final void run() {
        repository.groupLiveData.setValue(repository.groups);
    }
}
