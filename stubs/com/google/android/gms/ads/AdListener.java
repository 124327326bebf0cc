// Stand-in (plain) for the mobile ads SDK's ad listener.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
