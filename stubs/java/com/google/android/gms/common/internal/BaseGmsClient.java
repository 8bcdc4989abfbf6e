// Stand-in for the Google Play services base client, kept only as the holder of its connection
// callbacks interface.
package com.google.android.gms.common.internal;

import android.os.Bundle;

public abstract class BaseGmsClient {
    protected BaseGmsClient() {
    }

    public interface BaseConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }
}
