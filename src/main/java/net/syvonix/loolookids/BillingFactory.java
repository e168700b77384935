/*
 * A single shared factory that builds a billing client for a given context. Each call returns a
 * new BillingManager, typed as ActivityNavigator, so every caller holds its own client.
 */
package net.syvonix.loolookids;

import android.content.Context;

import billing.ActivityNavigator;

import app.billing.shared.BillingManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * A factory to create the billing client.
 */
public final class BillingFactory {
    public static final BillingFactory instance = new BillingFactory();

    private BillingFactory() {
    }

    public final ActivityNavigator createBillingClient(Context context) {
        // Throws if context is null, before any client is built.
        Intrinsics.checkNotNullParameter(context, "context");
        return new BillingManager(context);
    }
}
