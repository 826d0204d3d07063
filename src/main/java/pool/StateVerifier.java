/*
 * The released flag is volatile, so a write from one thread is seen by any other.
 */
package pool;

/**
 * Marks a pooled object released or in use; FactoryPools sets the mark on release and acquire.
 */
public abstract class StateVerifier {
    public static final class Default extends StateVerifier {
        public volatile boolean released;
    }
}
