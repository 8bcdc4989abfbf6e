// Stand-in for an internal Google Mobile Ads value (shrunk name gm1): holds the three ints it is
// built with.
package com.google.android.gms.internal.ads;

public final class gm1 {
    public final int a;
    public final int b;
    public final int c;

    public gm1(int a, int b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
