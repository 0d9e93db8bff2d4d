/*
 * Shows the register layout in a ContainerActivity and adds no behaviour of its own. The
 * constructor only sets the content view, and it doesn't read the bundle. The key, touch and back
 * hooks return false, and onResult, onResume and onDestory are empty.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

public class RegisterView implements IContainerView {
    private Activity containerActivity;

    public RegisterView(final ContainerActivity containerActivity, final Bundle bundle) {
        this.containerActivity = containerActivity;
        // The layout named "yofi_register" is looked up by name in the host app's package at
        // runtime.
        containerActivity.setContentView(containerActivity.getResources().getIdentifier("yofi_register",
                "layout", containerActivity.getPackageName()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports every key as not handled here.
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }
}
