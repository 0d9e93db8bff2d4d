/* Stand-in for Google sign-in (tests and the example only, not in the SDK jar). The sign-in
 * intent's result carries the account's id token as extra EXTRA_ID_TOKEN (a run or test plays the
 * user); a result without one fails with status 12501, as a cancelled sign-in does. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "id_token";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (token == null || token.isEmpty()) {
            return new Task<>(null, new ApiException(12501, "sign-in cancelled"));
        }
        return new Task<>(new GoogleSignInAccount(token), null);
    }
}
