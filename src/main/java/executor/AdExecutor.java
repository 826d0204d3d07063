/*
 * One executor, created when the class loads and shared by every caller of getExecutor.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The ad executor: one thread, so ad tasks run in the order they were given.
 */
public final class AdExecutor {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
