// Stand-in for the Google Mobile Ads SDK's reward listener (shrunk name v2.o_2): told, with the
// reward item, when the user has watched a rewarded ad.
package v2;

public interface o_2 {
    void a(n3.b_2 rewardItem);
}
