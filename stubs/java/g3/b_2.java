// Stand-in for the Google Mobile Ads SDK's interstitial load callback (shrunk name g3.b_2):
// a(error) when loading failed, b(ad) when an interstitial loaded. Both do nothing by default.
package g3;

import v2.l_2;

public abstract class b_2 {
    public b_2() {
    }

    public void a(l_2 adError) {
    }

    public void b(a_2 interstitialAd) {
    }
}
