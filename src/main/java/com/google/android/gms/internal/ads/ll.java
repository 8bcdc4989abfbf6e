/*
 * Connection callbacks for an nl owner: under the lock object returned by nl.e, a connect passes
 * k0() of nl.c to nl.k and a suspension passes null, and each path ends with notifyAll so threads
 * waiting on that lock wake up.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.internal.BaseGmsClient;

final class ll implements BaseGmsClient.BaseConnectionCallbacks {

    final nl owner;

    ll(nl owner) {
        this.owner = owner;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        synchronized (nl.e(this.owner)) {
            try {
                if (nl.c(this.owner) != null) {
                    // Skipped when nl.c yields null, but the waiters below are still notified.
                    nl.k(this.owner, nl.c(this.owner).k0());
                }
            } catch (DeadObjectException e) {
                // The DeadObjectException is logged and nl.h is called, and the code then falls
                // through to notifyAll rather than leaving waiters blocked.
                ye0.e("Unable to obtain a cache service instance.", e);
                nl.h(this.owner);
            }
            nl.e(this.owner).notifyAll();
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        synchronized (nl.e(this.owner)) {
            nl.k(this.owner, null);
            nl.e(this.owner).notifyAll();
        }
    }
}
