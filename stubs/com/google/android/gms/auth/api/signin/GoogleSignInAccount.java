// Stand-in (plain) for the sign-in service's account.
package com.google.android.gms.auth.api.signin;

/**
 * The real account has getters such as getId and getEmail, which this stub omits.
 */
public class GoogleSignInAccount {
}
