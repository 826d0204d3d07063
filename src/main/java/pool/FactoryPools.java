/*
 * Object pools that build a new instance from a factory when empty and pass instances through a
 * resetter on release. ResetPool wraps an androidx pool. acquire takes a pooled object or creates
 * one, and release resets the object and hands it back to the inner pool. For Poolable objects it
 * also sets the state verifier's released flag, true on release and false on acquire.
 */
package pool;

import android.util.Log;

import androidx.core.util.Pools;

public final class FactoryPools {
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
        }
    };

    public interface Resetter<T> {
        void reset(T t);
    }

    public static final class ResetPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public ResetPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T t) {
            // The cast requires getStateVerifier to return a StateVerifier.Default.
            if (t instanceof Poolable) {
                ((StateVerifier.Default) ((Poolable) t).getStateVerifier()).released = true;
            }
            this.resetter.reset(t);
            // The flag and the reset apply even when the inner pool is full and refuses the
            // object; release then returns false.
            return this.pool.release(t);
        }

        @Override
        public T acquire() {
            T result = this.pool.acquire();
            if (result == null) {
                result = this.factory.create();
                // Logs only when verbose logging is on for the FactoryPools tag, so repeated
                // creation shows a pool too small for demand.
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("Created new ");
                    stringBuilder.append(result.getClass());
                    Log.v("FactoryPools", stringBuilder.toString());
                }
            }
            if (result instanceof Poolable) {
                ((StateVerifier.Default) ((Poolable) result).getStateVerifier()).released = false;
            }
            return result;
        }
    }

    public interface Factory<T> {
        T create();
    }

    public interface Poolable {
        StateVerifier getStateVerifier();
    }

    public static <T extends Poolable> Pools.Pool<T> newPool(int size, Factory<T> factory) {
        // With the no-op resetter, objects go back unchanged, and at most size of them are kept.
        return new ResetPool(new Pools.SimplePool<>(size), factory, NO_OP_RESETTER);
    }
}
