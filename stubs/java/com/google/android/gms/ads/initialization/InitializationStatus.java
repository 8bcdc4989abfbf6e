// Stand-in for the Google Mobile Ads SDK's initialisation status: an empty value handed to
// OnInitializationCompleteListener; the stand-in has no adapters to report on.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
    public InitializationStatus() {
    }
}
