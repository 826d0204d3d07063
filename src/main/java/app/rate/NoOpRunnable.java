/*
 * A Runnable whose run does nothing; RateDialog posts one after 500 ms.
 */
package app.rate;

public final class NoOpRunnable implements Runnable
{
    @Override
    public final void run() {
    }
}
