/*
 * Shows a screen inside a ContainerActivity that either links Google, Facebook or email sign-in to
 * the current account or switches to the account already tied to one of them, depending on the
 * FUNCTION_CODE int in the bundle. The constructor inflates the layout, sets up the Google and
 * Facebook clients and wires the buttons. Provider results return through onResult and go to a
 * bind call or a check-bind call. Bind calls retry with a final flag of 1 after the user confirms
 * a 368 reply, and a 364 reply from a check-bind offers a switch. Outcomes reach the switch
 * callback held by YoFiSdkImp, whose bind flags also decide which buttons are grayed out.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the IContainerView hooks overridden at the end of the class, only onResult does any work; the
 * rest return false or have empty bodies.
 */
public class SwitchView implements IContainerView {
    /**
     * Passed to setResult only by switchSuccess. It differs from the RESULT_CANCELED that the back
     * button sets, so the two ways of leaving this screen produce different result codes.
     */
    public static final int RESULT_CLOSE = 100;
    /**
     * Selects the mode for the whole lifetime of the view. It is only ever compared with
     * Constants.FUNC_CODE_BIND, so any other value, including the 0 that Bundle.getInt returns for
     * a missing key, means switch mode.
     */
    private int functionCode = 0;

    /**
     * Used for every resource lookup, dialog, toast, setResult and finish in the class. It is set
     * once in the constructor and is never null after that.
     */
    private Activity containerActivity;

    /**
     * Built in the constructor with an ID-token request. The Google button signs it out and then
     * starts its sign-in intent.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Receives every activity result whose request code is not Constants.RC_SIGN_IN, through
     * onResult. It passes them to the FacebookCallback registered in the constructor.
     */
    CallbackManager mCallbackManager;
    /**
     * The three provider buttons are fields because refreshBindBtns enables or grays them again
     * after each successful bind, long after the constructor has returned.
     */
    Button btnGoogle;
    Button btnFacebook;
    Button btnEmail;

    /**
     * The order of the steps matters. setContentView must run before any findViewById call, or
     * those lookups return null and the setOnClickListener calls throw. The bundle must be
     * non-null, since getInt is called on it directly.
     */
    public SwitchView(final ContainerActivity activity, Bundle bundle) {
        containerActivity = activity;
        functionCode = bundle.getInt("FUNCTION_CODE" );

        // All resources are looked up by name in the host package with getIdentifier, which
        // returns 0 for an unknown name. getString(0) then throws Resources.NotFoundException, so
        // the host app must define a string named google_client_id.
        int google_client_id= activity.getResources().getIdentifier("google_client_id","string", activity.getPackageName());
        String client_id = activity.getResources().getString(google_client_id);
        // requestIdToken is what makes account.getIdToken() in handleSignInResult return the token
        // that is sent to the server. Without it, Google sign-in would still succeed but would
        // yield no ID token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(client_id)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        // The yofi_switch layout must provide btn_google, btn_facebook, btn_back and btn_email. In
        // bind mode it must also provide tv_title and iv_bg.
        int resId = activity.getResources().getIdentifier("yofi_switch","layout",activity.getPackageName());
        activity.setContentView(resId);

        btnGoogle = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_google","id",activity.getPackageName()));
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear local data
                mGoogleSignInClient.signOut();

                // The sign-in result returns with request code Constants.RC_SIGN_IN, and onResult
                // uses that code to send it to handleSignInResult instead of to the Facebook
                // callback manager.
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);
            }
        });

        // The manager must exist before registerCallback below, because registerCallback binds the
        // login callback to this instance. onResult later feeds results to the same instance.
        mCallbackManager = CallbackManager.Factory.create();
        // Logging out at construction means that, after a Facebook login, onSuccess reflects the
        // account chosen on this screen and not a session left over from earlier.
        LoginManager.getInstance().logOut();
        // One callback serves both modes. Each onSuccess reads the access token and chooses
        // facebookBind or facebookCheckBind from functionCode, the same way the Google path does
        // in handleSignInResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("YoFiSdk","登录成功: ");
                // The Facebook access-token string is sent as the third-party token to
                // bindAccount, checkBind and, later, switchAccount.
                String token = loginResult.getAccessToken().getToken();
                if(functionCode == Constants.FUNC_CODE_BIND){
                    facebookBind(token);
                }else{
                    facebookCheckBind(token);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled or failed Facebook login is only logged. No toast is shown, no
                // switch callback fires and the screen stays as it was.
                Log.e("YoFiSdk","登录取消");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e("YoFiSdk","登录错误");
            }
        });
        btnFacebook = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_facebook","id",activity.getPackageName()));
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear data
                LoginManager.getInstance().logOut();
                // Requests only the public_profile read permission. The activity passed here is
                // the one whose results must reach mCallbackManager through onResult.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile"}));
            }
        });

        //返回按钮
        Button btnBack = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_back","id",activity.getPackageName()));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back button sets RESULT_CANCELED and finishes. It does not
                // call the switch callback, so no success or failure is reported.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });

        //email 登录相关
        btnEmail = (Button)activity.findViewById(activity.getResources().getIdentifier("btn_email","id",activity.getPackageName()));
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In bind mode, email goes through showEmailAlert, which first asks the server
                // whether the address is registered. In switch mode it goes through
                // showEmailLoginAlert, which takes an email and a password and switches directly.
                if(functionCode == Constants.FUNC_CODE_BIND){
                    showEmailAlert();
                }else{
                    showEmailLoginAlert();
                }
            }
        });

        // Bind-mode changes are applied only once, here. The title and the background image are
        // replaced, and each provider already marked as bound (flag == 1) is disabled and grayed.
        // Any other flag value leaves its button enabled with its layout drawable.
        if (functionCode == Constants.FUNC_CODE_BIND){
            TextView tvTitle = (TextView)activity.findViewById(activity.getResources().getIdentifier("tv_title","id",activity.getPackageName()));
            tvTitle.setText(activity.getResources().getString(activity.getResources().getIdentifier("title_bind","string",activity.getPackageName())));

            ImageView ivBg = (ImageView)activity.findViewById(activity.getResources().getIdentifier("iv_bg","id",activity.getPackageName()));
            ivBg.setImageResource(activity.getResources().getIdentifier("icon_bind","drawable",activity.getPackageName()));
            // The cast requires the parent of iv_bg to be a RelativeLayout, or it throws
            // ClassCastException. The 900 values are raw pixels, not dp, so the image appears at
            // different physical sizes on different screen densities.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ivBg.getLayoutParams();
            params.width = 900;
            params.height = 900;
            ivBg.setLayoutParams(params);

            //设置绑定状态
            if(YoFiSdkImp.instance().getBindFacebook() == 1){
                // Disabling the button stops clicks, so an already-bound provider cannot start a
                // second bind from this screen until refreshBindBtns enables it again.
                btnFacebook.setEnabled(false);
                btnFacebook.setBackgroundResource(activity.getResources().getIdentifier("btn_facebook_gray","drawable",activity.getPackageName()));
            }

            if(YoFiSdkImp.instance().getBindGoogle() == 1){
                btnGoogle.setEnabled(false);
                btnGoogle.setBackgroundResource(activity.getResources().getIdentifier("btn_google_gray","drawable",activity.getPackageName()));
            }

            if(YoFiSdkImp.instance().getBindEmail() == 1){
                btnEmail.setEnabled(false);
                btnEmail.setBackgroundResource(activity.getResources().getIdentifier("btn_email_gray","drawable",activity.getPackageName()));
            }
        }
    }

    /**
    * Binds the Facebook account to the current user.
    */
    private void facebookBind(final String token){
        // Flow: show a loading dialog, then call bindAccount with flag 0. Code 0 reports success
        // and refreshes the buttons. Code 368 asks for confirmation and then retries through
        // realBindAcctount. Any other code, or a transport failure, shows the matching error_code_
        // toast. The loading dialog is dismissed first in both callbacks.
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        // The null arguments are the email, the password hash and the email code, none of which a
        // Facebook bind uses. The trailing 0 is the flag that realBindAcctount sets to 1 on the
        // confirmed retry.
        LittleApiImp.bindAccount(Constants.BIND_TYPE.FACEBOOK.getValue(), token, null, null, null, 0, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                // code starts at 0, the value that the branch below treats as success. The fields
                // are parsed in order (code, msg, data), and the first missing key jumps to the
                // catch, leaving the later ones at their defaults.
                int code = 0;
                JSONObject data = null;
                try {
                    code = response.getInt("code");
                    String msg =response.getString("msg");
                    data = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success, the three flags each default to 0 (not bound) when their key is
                // missing. For example, data {isBindFacebook:1, isBindGoogle:0, isBindEmail:1}
                // leaves only the Google button enabled after refreshBindBtns.
                if(code == 0){
                    int isBindFacebook = 0;
                    int isBindGoogle = 0;
                    int isBindEmail = 0;
                    try {
                        isBindFacebook = data.getInt("isBindFacebook");
                        isBindGoogle = data.getInt("isBindGoogle");
                        isBindEmail = data.getInt("isBindEmail");
                    }
                    catch (JSONException e){
                        Log.d("json:",e.getMessage());
                    }

                    // bindSuccess reports to the switch callback before refreshBindBtns updates
                    // the stored flags and buttons. Unlike switchSuccess, it does not finish the
                    // activity, so the screen stays open.
                    bindSuccess();
                    refreshBindBtns(isBindFacebook,isBindGoogle,isBindEmail);
                }
                else if (code == 368){
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_368", "string", containerActivity.getPackageName())));

                    showAlert(tips, new IFlashCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            // The retry reuses the same token and shows no loading dialog of its
                            // own. Its results are handled in the same way as the first call,
                            // except that data is read only inside the code-0 branch.
                            realBindAcctount(Constants.BIND_TYPE.FACEBOOK.getValue(), token,  null, null, null, new WebAPICallback() {

                                @Override
                                public void onSuccess(JSONObject response) {
                                    int code = 0;
                                    JSONObject data = null;
                                    try {
                                        code = response.getInt("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (code == 0) {
                                        int isBindFacebook = 0;
                                        int isBindGoogle = 0;
                                        int isBindEmail = 0;
                                        try {
                                            data = response.getJSONObject("data");
                                            isBindFacebook = data.getInt("isBindFacebook");
                                            isBindGoogle = data.getInt("isBindGoogle");
                                            isBindEmail = data.getInt("isBindEmail");
                                        } catch (JSONException e) {
                                        }

                                        bindSuccess();
                                        refreshBindBtns(isBindFacebook, isBindGoogle, isBindEmail);
                                    }
                                    else {
                                        // Any non-zero code from the retry, including another 368,
                                        // is shown as a toast whose resource name is built from
                                        // that code. For example, code 7 reads the error_code_7
                                        // string. There is no further prompt.
                                        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                                        ToastUtils.show(containerActivity, tips);
                                    }
                                }


                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                                    ToastUtils.show(containerActivity, tips);
                                }

                            });
                        }

                        // showAlert only ever calls onSuccess, from its OK button, so this handler
                        // is never reached from there. A cancelled confirmation simply ends the
                        // flow.
                        @Override
                        public void onFailed(int code) {

                        }
                    });
                }
                else {
                    // Codes other than 0 and 368 end the first bind attempt with a toast. The
                    // loading dialog was already dismissed at the top of onSuccess.
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                    ToastUtils.show(containerActivity,tips);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Transport-level failures dismiss the spinner first and then toast the
                // error_code_ text for errCode. No retry and no confirmation is offered.
                dialog.dismiss();

                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                ToastUtils.show(containerActivity,tips);
            }
        });
    }

    /**
     * Makes the same bindAccount call as the first attempt, but with 1 as the sixth argument. It
     * is called only from the OK branch of a 368 confirmation, in every bind path.
     */
    private void realBindAcctount(int bindType, String thirdToken, String mail, String pwd, String emailCode, WebAPICallback callback) {
        LittleApiImp.bindAccount(bindType, thirdToken, mail, pwd, emailCode, 1, callback);
    }

    /**
     * Asks whether to switch to the user that the account is already bound to.
     * switchType 0 is Google, any other value Facebook.
     */
    private void showSwitchDialog(final int switchType, final String token){
        // Uses the platform AlertDialog with stock buttons. The title and the messages come from
        // host string resources looked up by name.
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        builder.setTitle(String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("title_prompt","string", containerActivity.getPackageName()))));
        if(switchType == 0){
            builder.setMessage(String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("google_account_has_been_bound","string", containerActivity.getPackageName()))));
        }else{
            builder.setMessage(String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("facebook_account_has_been_bound","string", containerActivity.getPackageName()))));
        }
        // The dialog can be dismissed with the back key or by touching outside it. That, like the
        // Cancel button, ends the flow without a switch and without any callback.
        builder.setCancelable(true);

        //设置可点击的按钮，最多有三个
        builder.setPositiveButton(String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("ok","string", containerActivity.getPackageName()))),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prompt is dismissed before the switch request starts, so the loading
                        // dialog shown by googleSwitch or facebookSwitch is not stacked behind it.
                        dialog.dismiss();
                        if(switchType == 0) {
                            googleSwitch(token);
                        }
                        else{
                            facebookSwitch(token);
                        }
                    }
        });
        // Cancel only dismisses. Unlike a failed switch, it does not call switchFail, so the
        // switch callback hears nothing about a declined switch.
        builder.setNegativeButton(String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("cancel","string", containerActivity.getPackageName()))),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Shows the error text for a server error code.
     */
    private void showFailToast (int code) {
        // Every code that can reach this method needs a matching string resource. For example,
        // code 12 reads error_code_12. getIdentifier returns 0 for an unknown name, and
        // getString(0) throws Resources.NotFoundException.
        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
        ToastUtils.show(containerActivity, tips);
    }

    /**
     * Checks whether the Facebook account is already bound to another user.
     */
    private void facebookCheckBind(final String token){
        String versionName = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        // The check-bind answer decides the next step only in switch mode. Bind mode never calls
        // checkBind and goes straight to bindAccount.
        LittleApiImp.checkBind(Constants.BIND_TYPE.FACEBOOK.getValue(), token, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                // code defaults to 0 when the response has no code, and 0 then falls into the else
                // branch below.
                int code = 0;
                try {
                    code  = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // already has the user binding this gmail or facebook account , need to check whether user want to switch account
                if (code == 364) {

                    // Code 364 opens the switch prompt with type 1, which showSwitchDialog treats
                    // as Facebook and which makes its OK button call facebookSwitch with this
                    // token. Any other code, 0 included, is passed to showFailToast. So a code 0
                    // reply shows the error_code_0 string.
                    showSwitchDialog(1,token);
                }
                else {
                    showFailToast(code);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Code 364 is accepted from the failure callback as well as from the body, so the
                // prompt opens whichever path reports it. Here the prompt is shown before the
                // loading dialog is dismissed, while onSuccess dismisses first.
                if (errCode == 364) {

                    showSwitchDialog(1,token);
                }
                else {
                    showFailToast(errCode);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Switches to the user bound to the Facebook account.
     */
    private void facebookSwitch(final String token){
        String versionName = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        // Switches by provider token alone. The email and password arguments are null here and are
        // used only by emailSwitch.
        LittleApiImp.switchAccount(Constants.BIND_TYPE.FACEBOOK.getValue(), token, null, null, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                int code = 0;
                // loginName stays empty when data has no loginName key, and switchSuccess then
                // saves that empty name.
                String loginName = "";
                try {
                    code = response.getInt("code");
                    String msg  = response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("loginName")) {
                        loginName = data.getString("loginName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Code 0 hands loginName to switchSuccess, which saves it, reports it and closes
                // the screen. Any other code shows a toast and calls switchFail with the same
                // code, so the callback sees every non-zero result.
                if(code == 0){
                    switchSuccess(loginName);
                } else{
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                    ToastUtils.show(containerActivity, tips);
                    switchFail(code);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                ToastUtils.show(containerActivity, tips);

                // On transport failure the toast is shown before the spinner is dismissed.
                // switchFail then receives errCode, as it receives the server code in onSuccess.
                dialog.dismiss();

                switchFail(errCode);
            }
        });
    }
    /**
     * Switches to the user of the email account.
     */
    private void emailSwitch(String email, String pwd, final AlertDialog alertDialog, final TextView errorTextView) {
        String versionName = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        // The password is sent as CommonUtils.md5(pwd), never as raw text. The same hashing is
        // used in every email bind call, so the server always compares hashes.
        LittleApiImp.switchAccount(Constants.BIND_TYPE.EMAIL.getValue(), null, email, CommonUtils.instance().md5(pwd), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                int code = 0;
                String loginName = "";
                try {
                    code = response.getInt("code");
                    String msg  = response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("loginName")) {
                        loginName = data.getString("loginName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only success closes the login dialog. Failures write the error_code_ text into
                // the dialog's own error view and leave it open for another attempt, while
                // switchFail still reports the code.
                if(code == 0){
                    alertDialog.dismiss();
                    switchSuccess(loginName);
                } else{
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                    errorTextView.setText(tips);
                    switchFail(code);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                // Network failures also keep the login dialog open and show their text inline,
                // unlike the provider switch paths, which use a toast.
                errorTextView.setText(tips);

                dialog.dismiss();

                switchFail(errCode);
            }
        });
    }

    /**
     * Saves the new user, reports the switch and closes the view.
     */
    private void switchSuccess(String loginName){

        // The sequence is: stage 30, save the user, build the payload, stage 80, report
        // onSwitchSuccess, then set RESULT_CLOSE and finish. The user is saved before the callback
        // runs, so a callback that reads UserManager sees the new login.
        YoFiSdkImp.instance().sdkStage(30);

        // The second argument is the MD5 of loginName itself, computed by the same CommonUtils.md5
        // used for passwords.
        UserManager.instance().saveUserInfo(loginName, CommonUtils.instance().md5(loginName));

        // The callback receives the fixed string {"code":0,"msg":"ok"}. No server data is
        // forwarded, only the saved login name.
        JSONObject object = new JSONObject();
        try {
            object.put("code", 0);
            object.put("msg", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YoFiSdkImp.instance().sdkStage(80);
        YoFiSdkImp.instance().getSwitchCallback().onSwitchSuccess(object.toString());

        containerActivity.setResult(RESULT_CLOSE);
        containerActivity.finish();
    }
    /**
     * Reports a successful bind.
     */
    private void bindSuccess() {
        // Sends the same fixed {"code":0,"msg":"ok"} payload and stage 80 as switchSuccess, but to
        // onBindSuccess. It neither saves a user nor finishes the activity.
        JSONObject object = new JSONObject();
        try {
            object.put("code", 0);
            object.put("msg", "ok");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YoFiSdkImp.instance().sdkStage(80);
        YoFiSdkImp.instance().getSwitchCallback().onBindSuccess(object.toString());
    }

    /**
     * Receives both server codes and transport errCodes, so the callback cannot tell the two
     * sources apart by this value alone.
     */
    private void switchFail(int errNo){
        YoFiSdkImp.instance().getSwitchCallback().onSwitchFailed(errNo);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Google results are identified only by Constants.RC_SIGN_IN. Every other request code,
        // including the ones from Facebook login, is passed to mCallbackManager, which dispatches
        // it to the FacebookCallback registered in the constructor.
        if( requestCode == Constants.RC_SIGN_IN){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }else{
            mCallbackManager.onActivityResult(requestCode,resultCode,data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask){
        try {
            // getResult(ApiException.class) rethrows a failed or cancelled sign-in as
            // ApiException. The catch below only logs it, so the user stays on this screen without
            // a message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

                // This is the ID token requested with requestIdToken in the constructor. It is the
                // token that both googleBind and googleCheckBind send to the server.
                String token = account.getIdToken();
                if(functionCode == Constants.FUNC_CODE_BIND){
                    googleBind(token);
                }else{
                    googleCheckBind(token);
                }
                Log.d("YoFiSdk,","google token received");
        } catch (ApiException e) {
            e.printStackTrace();
            Log.e("YoFiSdk",e.getMessage());
        }
    }

     /**
     * Binds the Google account to the current user.
     */
    private void googleBind(final String token){
        // Follows facebookBind step for step, with BIND_TYPE.GOOGLE. The only difference is that
        // onFailure toasts before dismissing the loading dialog.
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        // The nulls are the email, the password hash and the email code. The 0 marks a first
        // attempt, which realBindAcctount repeats with 1 after a confirmed 368.
        LittleApiImp.bindAccount(Constants.BIND_TYPE.GOOGLE.getValue(), token, null, null, null, 0, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                int code = 0;
                JSONObject data = null;
                try {
                    code = response.getInt("code");
                    String msg =response.getString("msg");
                    data = response.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Missing flag keys leave the matching flag at 0, so refreshBindBtns enables that
                // button. If isBindGoogle is missing, for example, the Google button becomes
                // active again.
                if(code == 0){
                    int isBindFacebook = 0;
                    int isBindGoogle = 0;
                    int isBindEmail = 0;
                    try {
                        isBindFacebook = data.getInt("isBindFacebook");
                        isBindGoogle = data.getInt("isBindGoogle");
                        isBindEmail = data.getInt("isBindEmail");
                    }
                    catch (JSONException e){
                        Log.d("json:",e.getMessage());
                    }

                    bindSuccess();
                    refreshBindBtns(isBindFacebook,isBindGoogle,isBindEmail);
                }
                else if (code == 368){
                    // The resource name is built from code, which is always 368 in this branch, so
                    // the prompt shows the error_code_368 text, as facebookBind does.
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));

                    showAlert(tips, new IFlashCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            // The confirmed retry resends the same ID token with flag 1, and its
                            // outcome is handled exactly as in the Facebook retry.
                            realBindAcctount(Constants.BIND_TYPE.GOOGLE.getValue(), token,  null, null, null, new WebAPICallback() {

                                @Override
                                public void onSuccess(JSONObject response) {
                                    int code = 0;
                                    JSONObject data = null;
                                    try {
                                        code = response.getInt("code");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (code == 0) {
                                        int isBindFacebook = 0;
                                        int isBindGoogle = 0;
                                        int isBindEmail = 0;
                                        try {
                                            data = response.getJSONObject("data");
                                            isBindFacebook = data.getInt("isBindFacebook");
                                            isBindGoogle = data.getInt("isBindGoogle");
                                            isBindEmail = data.getInt("isBindEmail");
                                        } catch (JSONException e) {
                                        }
                                        bindSuccess();
                                        refreshBindBtns(isBindFacebook, isBindGoogle, isBindEmail);
                                    }
                                    else {
                                        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                                        ToastUtils.show(containerActivity, tips);
                                    }
                                }


                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                                    ToastUtils.show(containerActivity, tips);
                                }

                            });
                        }

                        @Override
                        public void onFailed(int code) {

                        }
                    });
                }
                else {
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                    ToastUtils.show(containerActivity,tips);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // The toast is shown while the loading dialog is still up, and the dialog is
                // dismissed after it.
                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                ToastUtils.show(containerActivity,tips);

                dialog.dismiss();
            }
        });
    }


    /**
     * The Google check-bind differs from facebookCheckBind only in its bind type and in passing
     * switchType 0, which makes the prompt show the Google message and call googleSwitch.
     */
    private void googleCheckBind(final String token){
        String versionName = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        LittleApiImp.checkBind(Constants.BIND_TYPE.GOOGLE.getValue(), token, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog.dismiss();

                int code = 0;
                try {
                    code  = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // already has the user binding this gmail or facebook account
                // , need to check whether user want to switch account
                if (code == 364) {
                    // 0 is the Google value in showSwitchDialog. Any other number there means
                    // Facebook.
                    showSwitchDialog(0, token);
                }
                else {
                    showFailToast(code);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (errCode == 364) {
                    showSwitchDialog(0, token);
                }
                else {
                    showFailToast(errCode);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Mirrors facebookSwitch with BIND_TYPE.GOOGLE: code 0 goes to switchSuccess, and anything
     * else gives a toast plus switchFail with the same code.
     */
    private void googleSwitch(final String token){
        String versionName = CommonUtils.instance().getAppVersionName(containerActivity);
        final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
        dialog.show();

        LittleApiImp.switchAccount(Constants.BIND_TYPE.GOOGLE.getValue(), token, null, null, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The loading dialog is dismissed before any parsing, so it closes even when the
                // parsing below hits the JSON catch.
                dialog.dismiss();

                int code = 0;
                String loginName = "";
                try {
                    code = response.getInt("code");
                    String msg  = response.getString("msg");
                    JSONObject data = response.getJSONObject("data");
                    if(data.has("loginName")) {
                        loginName = data.getString("loginName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(code == 0){
                    // A code-0 reply with no loginName still leads to switchSuccess, which then
                    // saves and reports an empty name.
                    switchSuccess(loginName);
                } else{
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                    ToastUtils.show(containerActivity, tips);

                    switchFail(code);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                ToastUtils.show(containerActivity, tips);

                dialog.dismiss();

                switchFail(errCode);
            }
        });
    }

    private void checkEmail(String email, WebAPICallback callback) {
        // Forwards the email to the server check. In this class its reply is read only by the
        // showEmailAlert OK handler.
        LittleApiImp.checkEmail(email, callback);
    }

    /**
     * First step of an email bind. The user enters an address, it is validated locally and then
     * checked on the server, and the isReg answer opens either the register dialog or the password
     * dialog, closing this one.
     */
    private void showEmailAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        int resId = containerActivity.getResources().getIdentifier("yofi_email_input_alert","layout", containerActivity.getPackageName());
        View alertView = LayoutInflater.from(containerActivity).inflate(resId,null);
        // The builder has no content when the dialog is created. The custom view is installed only
        // after show() below.
        final AlertDialog alertDialog = builder.create();

        Button btnOk = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_next","id", containerActivity.getPackageName()));
        Button btnCancel = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_cancel", "id", containerActivity.getPackageName()));
        final TextView tvError = (TextView)alertView.findViewById(alertView.getResources().getIdentifier("error_textview","id", containerActivity.getPackageName()));
        final EditText mailEdit = (EditText)alertView.findViewById(alertView.getResources().getIdentifier("email_edit","id", containerActivity.getPackageName()));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断邮箱
                final String email = mailEdit.getText().toString();
                // The format is checked locally before any request, so an invalid address never
                // reaches the server and only sets the inline error text.
                if(!CommonUtils.instance().isEmailValid(email)){
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_correct_email", "string", containerActivity.getPackageName())));
                    tvError.setText(tips);
                    return;
                }

                final LoadingDialog dialog = new LoadingDialog(containerActivity, "");
                dialog.show();

                checkEmail(email, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dialog.dismiss();

                        int code = 0;
                        try {
                            code = response.getInt("code");
                            String msg = response.getString("msg");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only code 0 reads data.isReg. Any other code shows its error_code_ text
                        // in this dialog's error view, and the dialog stays open.
                        if (code == 0) {
                            try {
                                JSONObject data = response.getJSONObject("data");
                                int isReg = data.getInt("isReg");
                                Log.d("isReg:", "" + isReg);
                                // isReg 0 opens the register dialog for the address. isReg 1 keeps
                                // this dialog open with the already-registered message. Any other
                                // value, for example 2, opens the password dialog. Both dialogs
                                // receive the email that was checked.
                                if (isReg == 0) {
                                    alertDialog.dismiss();
                                    showEmailRegisterAlert(email);
                                } else if (isReg == 1) {
                                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("mail_is_already_registered", "string", containerActivity.getPackageName())));
                                    tvError.setText(tips);
                                } else {
                                    alertDialog.dismiss();
                                    showPasswordInputAlert(email);
                                }
                            } catch (JSONException e) {
                                // A code-0 reply whose data or isReg key is missing shows the
                                // error_code_1 text, whatever error code the server would
                                // otherwise have sent.
                                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_1", "string", containerActivity.getPackageName())));
                                tvError.setText(tips);
                            }
                        } else {
                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                            tvError.setText(tips);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        dialog.dismiss();

                        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                        tvError.setText(tips);
                    }
                });
            }
        });

        // setCancelable(false) stops the back key and outside touches from closing the dialog, so
        // only its own buttons can close it. The key listener consumes KEYCODE_SEARCH by returning
        // true and passes all other keys on by returning false.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        alertDialog.show();
        // setContentView is called after show(), once the dialog window exists, so that the
        // inflated layout replaces the default alert content.
        alertDialog.setContentView(alertView);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text field. Clearing
        // it lets the soft keyboard open for the EditText in the custom view.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Switch-mode email login. It checks the email format and a minimum password length locally,
     * then calls emailSwitch, which closes this dialog only on success.
     */
    private void showEmailLoginAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        int resId = containerActivity.getResources().getIdentifier("yofi_email_login", "layout", containerActivity.getPackageName());
        View alertView = LayoutInflater.from(containerActivity).inflate(resId, null);
        final AlertDialog alertDialog = builder.create();

        // This layout's confirm button has the id btn_ok, while the other email dialogs use
        // btn_alert_next or btn_alert_ok, so each layout must match the id looked up for it.
        Button btnOk = (Button) alertView.findViewById(alertView.getResources().getIdentifier("btn_ok", "id", containerActivity.getPackageName()));
        Button btnCancel = (Button) alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_cancel", "id", containerActivity.getPackageName()));

        final TextView tvError = (TextView) alertView.findViewById(alertView.getResources().getIdentifier("error_textview", "id", containerActivity.getPackageName()));
        final EditText mailEdit = (EditText) alertView.findViewById(alertView.getResources().getIdentifier("email_edit", "id", containerActivity.getPackageName()));
        final EditText pwdEdit = (EditText)alertView.findViewById(alertView.getResources().getIdentifier("password_edit","id", containerActivity.getPackageName()));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断邮箱
                String email = mailEdit.getText().toString();
                String pwd = pwdEdit.getText().toString();
                if (!CommonUtils.instance().isEmailValid(email)) {
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_correct_email", "string", containerActivity.getPackageName())));
                    tvError.setText(tips);
                    return;
                }

                // Only the lower bound is checked here: a password shorter than 6 characters is
                // rejected. The message joins two strings as tips(tipsLength), for example the
                // correct-password text followed by the 6-to-20 text in parentheses.
                if (pwd == null || pwd.length() < 6) {
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_correct_password", "string", containerActivity.getPackageName())));
                    String tipsLength = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("enter_6_to_20", "string", containerActivity.getPackageName())));
                    tvError.setText(tips + "(" + tipsLength + ")");
                    return;
                }

                // The dialog and its error view are passed on so that emailSwitch can close the
                // dialog on success or write the failure text into it.
                emailSwitch(email, pwd, alertDialog, tvError);
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        alertDialog.show();
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void sendEmailCode(String email, WebAPICallback callback){
    }

    /**
     * Shown when the server reports the address as unregistered (isReg 0). It collects a password,
     * a repeat of the password and a verification code, then binds with flag 0. A confirmed 368
     * reply retries the bind with flag 1.
     */
    private void showEmailRegisterAlert(final String email){
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        int resId = containerActivity.getResources().getIdentifier("yofi_email_register","layout", containerActivity.getPackageName());
        View alertView = LayoutInflater.from(containerActivity).inflate(resId,null);
        final AlertDialog alertDialog = builder.create();

        Button btnOk = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_ok","id", containerActivity.getPackageName()));
        Button btnCancel = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_cancel", "id", containerActivity.getPackageName()));

        final EditText pwdEdit = (EditText)alertView.findViewById(alertView.getResources().getIdentifier("password_edit","id", containerActivity.getPackageName()));
        final EditText pwdRepeatEdit = (EditText)alertView.findViewById(alertView.getResources().getIdentifier("repeat_password_edit","id", containerActivity.getPackageName()));
        final EditText verificationCodeEdit = (EditText)alertView.findViewById(alertView.getResources().getIdentifier("verification_code_edit","id", containerActivity.getPackageName()));
        final TextView tvError = (TextView)alertView.findViewById(alertView.getResources().getIdentifier("error_textview","id", containerActivity.getPackageName()));
        TextView title = (TextView)alertView.findViewById(alertView.getResources().getIdentifier("title","id", containerActivity.getPackageName()));
        // The dialog title is the email being registered, so the user can see which address the
        // code and password apply to.
        title.setText(email);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String pwd = pwdEdit.getText().toString();
                final String pwdRepeat = pwdRepeatEdit.getText().toString();
                final String verificationCode = verificationCodeEdit.getText().toString();
                String tips = null;
                // Only the first failing check sets the message, in this order: password empty,
                // password shorter than 6, repeat empty, code empty, mismatch. For example,
                // "abc12" with an empty repeat field shows the needs-6 message, not the repeat
                // message.
                if(pwd == null || pwd.length() == 0){
                    tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_correct_password", "string", containerActivity.getPackageName())));
                    String tipsLength = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("enter_6_to_20", "string", containerActivity.getPackageName())));
                    tips = tips+"("+tipsLength+")";
                }
                else if(pwd.length() < 6){
                    tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("password_needs_6_or_more_digits", "string", containerActivity.getPackageName())));
                }
                else if(pwdRepeat == null || pwdRepeat.length() == 0){
                    tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_duplicate_password", "string", containerActivity.getPackageName())));
                }
                else if(verificationCode == null || verificationCode.length() == 0){
                    tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_duplicate_verification_code", "string", containerActivity.getPackageName())));
                }
                else if(!pwd.equals(pwdRepeat)){
                    tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_same_password", "string", containerActivity.getPackageName())));
                }

                if(tips!=null){
                    tvError.setText(tips);
                    return;
                }

                final LoadingDialog dialog = new LoadingDialog(containerActivity,"");
                dialog.show();

                // Sends the MD5 of the password and the raw verification code with flag 0. The
                // token is null because this is an email bind.
                LittleApiImp.bindAccount(Constants.BIND_TYPE.EMAIL.getValue(), null, email, CommonUtils.instance().md5(pwd), verificationCode,0, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dialog.dismiss();

                        int code = 0;
                        JSONObject data = null;
                        try {
                            code = response.getInt("code");
                            String msg =response.getString("msg");
                            data = response.getJSONObject("data");
                            Log.d("bindAccount:",response.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //success bind
                        if (code == 0) {
                            // Only a successful bind closes the register dialog, and it does so
                            // before the success is reported and the buttons are refreshed.
                            alertDialog.dismiss();

                            int isBindFacebook = 0;
                            int isBindGoogle = 0;
                            int isBindEmail = 0;
                            try {
                                isBindFacebook = data.getInt("isBindFacebook");
                                isBindGoogle = data.getInt("isBindGoogle");
                                isBindEmail = data.getInt("isBindEmail");
                            }
                            catch (JSONException e){
                            }

                            bindSuccess();
                            refreshBindBtns(isBindFacebook,isBindGoogle,isBindEmail);
                        }
                        else if (code == 368){
                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));

                            showAlert(tips, new IFlashCallback() {
                                @Override
                                public void onSuccess(String msg) {
                                    realBindAcctount(Constants.BIND_TYPE.EMAIL.getValue(), null, email, CommonUtils.instance().md5(pwd), verificationCode, new WebAPICallback() {

                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            int code = 0;
                                            JSONObject data = null;
                                            try {
                                                code = response.getInt("code");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (code == 0) {
                                                int isBindFacebook = 0;
                                                int isBindGoogle = 0;
                                                int isBindEmail = 0;
                                                try {
                                                    data = response.getJSONObject("data");
                                                    isBindFacebook = data.getInt("isBindFacebook");
                                                    isBindGoogle = data.getInt("isBindGoogle");
                                                    isBindEmail = data.getInt("isBindEmail");
                                                } catch (JSONException e) {
                                                }

                                                bindSuccess();
                                                refreshBindBtns(isBindFacebook, isBindGoogle, isBindEmail);
                                            }
                                            else {
                                                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                                                ToastUtils.show(containerActivity, tips);
                                            }
                                        }


                                        @Override
                                        public void onFailure(int errCode, String errMsg) {
                                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                                            ToastUtils.show(containerActivity, tips);
                                        }

                                    });
                                }

                                @Override
                                public void onFailed(int code) {

                                }
                            });
                        }
                        else {
                            // Other codes are shown inline in this dialog, so the user can correct
                            // the fields and press OK again.
                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                            tvError.setText(tips);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        dialog.dismiss();

                        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_"+errCode, "string", containerActivity.getPackageName())));
                        tvError.setText(tips);
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only closes this dialog and does not reopen the email step, while the
                // password dialog's Cancel returns to showEmailAlert.
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        alertDialog.show();
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Shown for an isReg value other than 0 or 1. It asks only for the password of the existing
     * address and binds it with an empty verification code.
     */
    private void showPasswordInputAlert(final String email) {
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        int resId = containerActivity.getResources().getIdentifier("yofi_password_input_alert", "layout", containerActivity.getPackageName());
        View alertView = LayoutInflater.from(containerActivity).inflate(resId, null);
        final AlertDialog alertDialog = builder.create();

        Button btnOk = (Button) alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_next", "id", containerActivity.getPackageName()));
        Button btnCancel = (Button) alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_cancel", "id", containerActivity.getPackageName()));
        final TextView tvError = (TextView) alertView.findViewById(alertView.getResources().getIdentifier("error_textview", "id", containerActivity.getPackageName()));
        final EditText pwdEdit = (EditText) alertView.findViewById(alertView.getResources().getIdentifier("password_edit", "id", containerActivity.getPackageName()));
        TextView title = (TextView) alertView.findViewById(alertView.getResources().getIdentifier("title", "id", containerActivity.getPackageName()));
        title.setText(email);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancel goes back one step: this dialog closes and a new email dialog opens, so
                // the user can enter a different address.
                showEmailAlert();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pwd = pwdEdit.getText().toString();
                // Passwords shorter than 6 characters are rejected locally with only the
                // correct-password text, unlike the login dialog, which also appends the length
                // hint.
                if (pwd == null || pwd.length() < 6) {
                    String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("please_enter_the_correct_password", "string", containerActivity.getPackageName())));
                    tvError.setText(tips);
                    return;
                }

                final LoadingDialog dialog = new LoadingDialog(containerActivity, "");
                dialog.show();

                // Unlike the register path, the email code argument here is an empty string, not a
                // value the user entered. The same empty string is resent on the confirmed 368
                // retry.
                LittleApiImp.bindAccount(Constants.BIND_TYPE.EMAIL.getValue(), null, email, CommonUtils.instance().md5(pwd), "", 0, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dialog.dismiss();

                        int code = 0;
                        JSONObject data = null;
                        try {
                            code = response.getInt("code");
                            String msg = response.getString("msg");
                            data = response.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //success bind
                        if (code == 0) {
                            // Success closes the password dialog before reporting, so the
                            // refreshed buttons on the main screen are visible right away.
                            alertDialog.dismiss();

                            int isBindFacebook = 0;
                            int isBindGoogle = 0;
                            int isBindEmail = 0;
                            try {
                                isBindFacebook = data.getInt("isBindFacebook");
                                isBindGoogle = data.getInt("isBindGoogle");
                                isBindEmail = data.getInt("isBindEmail");
                            } catch (JSONException e) {
                            }

                            bindSuccess();
                            refreshBindBtns(isBindFacebook, isBindGoogle, isBindEmail);
                        }else if (code == 368){
                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                            showAlert(tips, new IFlashCallback() {
                                @Override
                                public void onSuccess(String msg) {

                                    realBindAcctount(Constants.BIND_TYPE.EMAIL.getValue(), null, email, CommonUtils.instance().md5(pwd),"", new WebAPICallback() {

                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            int code = 0;
                                            JSONObject data = null;
                                            try {
                                                code = response.getInt("code");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            if (code == 0) {
                                                int isBindFacebook = 0;
                                                int isBindGoogle = 0;
                                                int isBindEmail = 0;
                                                try {
                                                    data = response.getJSONObject("data");
                                                    isBindFacebook = data.getInt("isBindFacebook");
                                                    isBindGoogle = data.getInt("isBindGoogle");
                                                    isBindEmail = data.getInt("isBindEmail");
                                                } catch (JSONException e) {
                                                }

                                                bindSuccess();
                                                refreshBindBtns(isBindFacebook, isBindGoogle, isBindEmail);
                                            }
                                            else {
                                                String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                                                ToastUtils.show(containerActivity, tips);
                                            }
                                        }


                                        @Override
                                        public void onFailure(int errCode, String errMsg) {
                                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                                            ToastUtils.show(containerActivity, tips);
                                        }

                                    });


                                }

                                @Override
                                public void onFailed(int code) {

                                }
                            });

                        }
                        else {
                            // Other codes stay inline in the password dialog, keeping it open for
                            // another password.
                            String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + code, "string", containerActivity.getPackageName())));
                            tvError.setText(tips);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        dialog.dismiss();

                        String tips = String.format(containerActivity.getResources().getString(containerActivity.getResources().getIdentifier("error_code_" + errCode, "string", containerActivity.getPackageName())));
                        tvError.setText(tips);
                    }
                });
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        alertDialog.show();
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * A generic two-button confirmation used by every bind path for code 368. OK dismisses the
     * dialog and then calls callback.onSuccess(""). Cancel only dismisses and calls nothing on the
     * callback.
     */
    private void showAlert(String tips,final IFlashCallback callback){
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        View alertView = LayoutInflater.from(containerActivity).inflate(containerActivity.getResources().getIdentifier("yofi_alert","layout", containerActivity.getPackageName()),null);
        final AlertDialog alertDialog = builder.create();

        TextView tvContent = (TextView)alertView.findViewById(alertView.getResources().getIdentifier("content_textview","id", containerActivity.getPackageName()));
        Button btnOk = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_next","id", containerActivity.getPackageName()));
        Button btnCancel = (Button)alertView.findViewById(alertView.getResources().getIdentifier("btn_alert_cancel", "id", containerActivity.getPackageName()));

        tvContent.setText(tips);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback ensures that the retry's own toasts and dialogs
                // are not shown behind this alert.
                alertDialog.dismiss();
                callback.onSuccess("");
            }
        });

        // Like the email dialogs, this alert cannot be closed by the back key or by touching
        // outside it. It also consumes the search key, so one of its two buttons must be used.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            }
        });
        alertDialog.show();
        alertDialog.setContentView(alertView);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * The flags are stored in YoFiSdkImp first, so a new SwitchView built later reads them in its
     * constructor. Then each button is set from its flag: 1 disables it with the _gray drawable,
     * and any other value enables it with the normal drawable.
     */
    private void refreshBindBtns(int isBindFacebook, int isBindGoogle, int isBindEmail){
        YoFiSdkImp.instance().setBindFacebook(isBindFacebook);
        YoFiSdkImp.instance().setBindGoogle(isBindGoogle);
        YoFiSdkImp.instance().setBindEmail(isBindEmail);

        // Unlike the constructor, this also re-enables buttons whose flag is not 1, so a flag that
        // drops back to 0 makes that provider clickable again.
        if(isBindFacebook == 1){
            btnFacebook.setEnabled(false);
            btnFacebook.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_facebook_gray","drawable",containerActivity.getPackageName()));
        }
        else{
            btnFacebook.setEnabled(true);
            btnFacebook.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_facebook","drawable",containerActivity.getPackageName()));
        }

        if(isBindGoogle == 1){
            btnGoogle.setEnabled(false);
            btnGoogle.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_google_gray","drawable",containerActivity.getPackageName()));
        }
        else{
            btnGoogle.setEnabled(true);
            btnGoogle.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_google","drawable",containerActivity.getPackageName()));
        }

        if(isBindEmail == 1){
            btnEmail.setEnabled(false);
            btnEmail.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_email_gray","drawable",containerActivity.getPackageName()));
        }
        else{
            btnEmail.setEnabled(true);
            btnEmail.setBackgroundResource(containerActivity.getResources().getIdentifier("btn_email","drawable",containerActivity.getPackageName()));
        }
    }

    /**
     * These hooks return false and do no handling of their own. onDestory and onResume have empty
     * bodies.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
