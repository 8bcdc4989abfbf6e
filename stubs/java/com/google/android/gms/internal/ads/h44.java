// Stand-in for an internal Google Mobile Ads provider interface (shrunk name h44): b() supplies
// a value.
package com.google.android.gms.internal.ads;

public interface h44 {
    Object b();
}
