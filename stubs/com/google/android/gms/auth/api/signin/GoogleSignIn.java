// Stand-in (plain) for the sign-in service: no account is signed in unless a test's own call
// signs one in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private static GoogleSignInAccount lastSignedInAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    /** For tests only: signs an account in, or out with null. */
    public static void signInForTest(GoogleSignInAccount account) {
        lastSignedInAccount = account;
    }
}
