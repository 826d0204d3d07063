/*
 * Routes lifecycle events to the wrapped BillingClientLifecycle: ON_CREATE calls create and
 * ON_DESTROY calls onDestory, while every other event and the onAny pass do nothing.
 */
package com.syneno.blend.effect.pics.cutouterapp.bill;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class BillingClientLifecycle_LifecycleAdapter implements GeneratedAdapter {

    public final BillingClientLifecycle billingClientLifecycle;

    public BillingClientLifecycle_LifecycleAdapter(BillingClientLifecycle billingClientLifecycle) {
        this.billingClientLifecycle = billingClientLifecycle;
    }

    @Override
    public final void callMethods(
        LifecycleOwner owner,
        Lifecycle.Event event,
        boolean onAny,
        MethodCallsLogger logger
    ) {
        // Without a logger each matching method always runs; with one, it runs only if approveCall
        // accepts its name with call type 1.
        boolean hasLogger = logger != null;
        // No method here handles the any-event pass, so it returns before events are matched.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("create", 1)) {
                billingClientLifecycle.create();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestory", 1)) {
                billingClientLifecycle.onDestory();
            }
            return;
        }
    }
}
