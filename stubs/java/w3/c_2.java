// Stand-in for the Google Play services base client (shrunk name w3.c_2), kept only as the holder
// of its connection callbacks interface a_2: F0(bundle) = connected, I(cause) = connection
// suspended.
package w3;

import android.os.Bundle;

public abstract class c_2 {
    protected c_2() {
    }

    public interface a_2 {
        void F0(Bundle connectionHint);

        void I(int cause);
    }
}
