/*
 * Shows a popup image in a ContainerActivity and closes it on the first touch. The constructor
 * sets the popup layout, decodes the image file whose path comes in the bundle, and puts it into
 * the ImageView. onTouchEvent finishes the host activity when a press starts. The other hooks do
 * nothing or return false.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

public class PopView implements IContainerView {

    private Activity containerActivity;

    public PopView(ContainerActivity containerActivity, Bundle bundle) {
        this.containerActivity = containerActivity;
        containerActivity.setContentView(containerActivity.getResources().getIdentifier("yofi_pop",
                "layout", containerActivity.getPackageName()));

        ImageView iv = (ImageView) containerActivity.findViewById(containerActivity.getResources()
                .getIdentifier("iv_pop", "id",
                        containerActivity.getPackageName()));
        // The bundle must carry the file path under "path". decodeFile returns null when the file
        // can't be read or decoded, and the drawable is then built without a bitmap.
        String path = bundle.getString("path");
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        BitmapDrawable drawable = new BitmapDrawable(containerActivity.getResources(), bitmap);
        iv.setImageDrawable(drawable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a new press closes the popup. Moves and the release of the same gesture do not
        // match this check.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            containerActivity.finish();
        }
        // The view returns false even after it has finished the activity.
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
