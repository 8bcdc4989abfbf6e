// Stand-in for the Google Mobile Ads SDK's ad request and its builder: an empty request value;
// the stand-in services ignore its contents.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
