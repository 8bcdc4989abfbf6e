// Stand-in for the Google Mobile Ads SDK's rewarded ad load callback (shrunk name n3.d_2):
// a(error) when loading failed, b(ad) when a rewarded ad loaded. Both do nothing by default.
package n3;

import v2.l_2;

public abstract class d_2 {
    public d_2() {
    }

    public void a(l_2 adError) {
    }

    public void b(c_2 rewardedAd) {
    }
}
