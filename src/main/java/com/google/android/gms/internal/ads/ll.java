package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.DeadObjectException;

final class ll implements w3.c_2.a_2 {

    final nl a;

    ll(nl owner) {
        this.a = owner;
    }

    @Override
    public final void F0(Bundle bundle) {
        // The lock from nl.e guards the stored value, and waiters are woken whether the fetch
        // succeeds or fails.
        synchronized (nl.e(this.a)) {
            try {
                // lets the checked DeadObjectException be caught below
                if (false) {
                    throw (DeadObjectException) null;
                }
                if (nl.c(this.a) != null) {
                    nl.k(this.a, nl.c(this.a).k0());
                }
            } catch (DeadObjectException e) {
                ye0.e("Unable to obtain a cache service instance.", e);
                nl.h(this.a);
            }
            nl.e(this.a).notifyAll();
        }
    }

    @Override
    public final void I(int i) {
        synchronized (nl.e(this.a)) {
            // Clears the stored value and wakes any thread waiting on the lock.
            nl.k(this.a, null);
            nl.e(this.a).notifyAll();
        }
    }
}
