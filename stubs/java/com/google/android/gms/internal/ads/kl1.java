// Stand-in for an internal Google Mobile Ads holder (shrunk name kl1): a() returns the single
// shared ll1 provider.
package com.google.android.gms.internal.ads;

public final class kl1 {
    private static final ll1 INSTANCE = new ll1();

    private kl1() {
    }

    public static ll1 a() {
        return INSTANCE;
    }
}
