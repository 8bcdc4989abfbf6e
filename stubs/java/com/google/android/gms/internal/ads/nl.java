// Stand-in for an internal Google Mobile Ads cache client (shrunk name nl), as far as its
// connection callbacks (ll) use it: a lock object (e), the connected client or null (c), the
// cache service value it keeps (set by k), and a disconnect (h) that drops the client and value.
package com.google.android.gms.internal.ads;

import android.os.DeadObjectException;

public class nl {
    /** The connected client: k0() hands out a cache service instance. */
    public interface Client {
        Object k0() throws DeadObjectException;
    }

    private final Object lock = new Object();
    private Client client;
    private Object service;

    public nl() {
    }

    public nl(Client client) {
        this.client = client;
    }

    /** The cache service value kept by k(...), or null. */
    public Object getService() {
        synchronized (lock) {
            return service;
        }
    }

    static Object e(nl owner) {
        return owner.lock;
    }

    static Client c(nl owner) {
        return owner.client;
    }

    static void k(nl owner, Object service) {
        owner.service = service;
    }

    static void h(nl owner) {
        synchronized (owner.lock) {
            owner.client = null;
            owner.service = null;
        }
    }
}
