package com.syneno.blend.effect.pics.cutouterapp.bill;

import a6.c_2;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.e_2;

public class BillingClientLifecycle_LifecycleAdapter implements e_2 {

    public final BillingClientLifecycle billingClientLifecycle;

    public BillingClientLifecycle_LifecycleAdapter(BillingClientLifecycle billingClientLifecycle) {
        this.billingClientLifecycle = billingClientLifecycle;
    }

    @Override
    public final void a(
        Lifecycle.Event event,
        boolean onAny,
        c_2 logger
    ) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.c("create")) {
                billingClientLifecycle.create();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.c("onDestory")) {
                billingClientLifecycle.onDestory();
            }
            return;
        }
    }
}
