/*
 * Factory whose b() returns a new gm1 from three fixed ints, while a() delegates to kl1.
 */
package com.google.android.gms.internal.ads;

public final class ll1 implements h44 {

    public static ll1 a() {
        return kl1.a();
    }

    @Override
    public final Object b() {
        return new gm1(11, 12, 1007);
    }
}
