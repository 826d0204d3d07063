/*
 * Opens SQLite databases through the framework helper factory but places them in the no-backup
 * directory.
 */
package work;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Objects;

public final class NoBackupOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    public final Context context;

    public NoBackupOpenHelperFactory(Context context) {
        this.context = context;
    }

    @Override
    public final SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        // The context and the callback must both be non-null before any helper is built.
        Objects.requireNonNull(this.context, "$context");
        String name = configuration.name;
        SupportSQLiteOpenHelper.Callback callback = configuration.callback;
        Objects.requireNonNull(callback, "callback");
        // A null or zero-length name falls to the else branch and throws.
        boolean isEmpty = (name == null) || name.length() == 0;
        if (!isEmpty) {
            // noBackupDirectory(true) selects the no-backup directory, which is why the name check
            // above must pass first.
            return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(this.context).name(configuration.name).callback(callback).noBackupDirectory(true).build());
        } else {
            throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.");
        }
    }
}
