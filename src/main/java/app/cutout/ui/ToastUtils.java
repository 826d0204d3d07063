/*
 * Shows short toasts. Below Android O, before showing, each toast's internal handler is replaced
 * by reflection with a wrapper that catches and prints exceptions thrown while it dispatches
 * messages.
 */
package app.cutout.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public final class ToastUtils {

    /**
     * dispatchMessage runs the normal dispatch inside a try block. Plain messages then reach
     * handleMessage, which forwards them to the toast's original handler, so any exception is
     * caught here. The no-argument Handler constructor binds to the Looper of the thread calling
     * showToast.
     */
    public static final class SafeToastHandler extends Handler {
        public Handler wrapped;

        public SafeToastHandler(Handler wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            wrapped.handleMessage(msg);
        }
    }

    public static Field toastTnField;
    public static Field toastHandlerField;

    static {
        // If any lookup fails, the fields stay null. showToast's Throwable catch then absorbs the
        // failure, and the toast is shown without the wrapper.
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            toastHandlerField.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, CharSequence text) {
        // On Android O (API 26) and later the toast is shown unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            try {
                Object tn = toastTnField.get(toast);
                Handler preHandler = (Handler) toastHandlerField.get(tn);
                toastHandlerField.set(tn, new SafeToastHandler(preHandler));
            } catch (Throwable e) {
                e.printStackTrace();
            }
            toast.show();
        }
    }
}
