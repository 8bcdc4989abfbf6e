// Stand-in for the Google Mobile Ads SDK's initialisation listener: told once when the ad service
// stand-in has finished starting.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
