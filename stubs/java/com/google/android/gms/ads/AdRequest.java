// Stand-in for the AdMob SDK's AdRequest: the options of an ad request.
// Here it carries nothing; it is only passed to the loadAd methods.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
