/* Stand-in for Facebook login (tests and the example only, not in the SDK jar). Login starts an
 * activity for result with REQUEST_CODE; the result Intent that comes back carries the account's
 * token as extra EXTRA_TOKEN (a run or test plays the user). A cancelled result cancels, an OK
 * one without a token is an error. */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    private static final LoginManager instance = new LoginManager();
    private String token;

    public static LoginManager getInstance() { return instance; }

    public void logOut() { token = null; }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        manager.register(REQUEST_CODE, (resultCode, data) -> {
            String received = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || received == null || received.isEmpty()) {
                callback.onError(new FacebookException("login failed"));
            } else {
                token = received;
                callback.onSuccess(new LoginResult(new AccessToken(received)));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
