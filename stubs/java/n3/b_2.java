// Stand-in for the Google Mobile Ads SDK's reward item (shrunk name n3.b_2): the amount (a()) and
// type (b()) an ad unit describes. It grants nothing itself; the app decides what to give.
package n3;

public class b_2 {
    private final int amount;
    private final String type;

    public b_2(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    /** The reward amount. */
    public int a() {
        return amount;
    }

    /** The reward type. */
    public String b() {
        return type;
    }
}
