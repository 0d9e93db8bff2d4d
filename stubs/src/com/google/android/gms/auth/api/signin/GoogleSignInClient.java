/* Stand-in for Google sign-in (tests and the example only, not in the SDK jar). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) { this.options = options; }

    public Task<Void> signOut() { return new Task<>(null, null); }

    /** The intent that a run or test answers with EXTRA_ID_TOKEN in the result. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("client_id", options.serverClientId);
    }
}
