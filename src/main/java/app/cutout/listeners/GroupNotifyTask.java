package app.cutout.listeners;

/**
 * Posted to the repository's handler after a failed parse, by which point groups has already been
 * cleared.
 */
public final class GroupNotifyTask implements Runnable {

    public final CutResRepository owner;

    public GroupNotifyTask(CutResRepository repository) {
        this.owner = repository;
    }

    @Override
    public final void run() {
        CutResRepository repository = this.owner;
        repository.groupLiveData.setValue(repository.groups);
    }
}
