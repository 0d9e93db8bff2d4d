/*
 * Builds the menu screen inside a ContainerActivity. The constructor loads the layout by resource
 * name, wires the close, bind and switch buttons, and fills in the version and tips text. Bind and
 * switch each open another ContainerActivity with an int under "FUNCTION_CODE" that picks the
 * screen to show. Switch is the only one started for a result, and onResult finishes the host when
 * that result asks for it. The key, touch and back hooks return false, and resume and destroy do
 * nothing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;

public class MenuView implements IContainerView {
    /**
     * Holds the same activity the constructor receives, so onResult can finish it later.
     */
    private Activity containerActivity;

    public MenuView(final ContainerActivity activity, Bundle bundle) {
        containerActivity = activity;
        // The layout has to be set before the findViewById calls below, because they search this
        // layout. Every resource here is looked up by name in the host app's package.
        activity.setContentView(activity.getResources().getIdentifier("yofi_menu", "layout", activity.getPackageName()));
        Button btnClose = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_close", "id", activity.getPackageName()));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the container activity closes the whole menu screen.
                activity.finish();
            }
        });

        Button btnBind = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_bind", "id", activity.getPackageName()));
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // FUNC_CODE_BIND selects the bind view. The activity is started without a result,
                // so nothing comes back to onResult.
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_BIND);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                activity.startActivity(intent);
                // Called right after startActivity, this turns off the open animation for the new
                // container screen.
                activity.overridePendingTransition(0, 0);
            }
        });

        Button btnSwitch = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_switch", "id", activity.getPackageName()));
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_SWITCH);
                intent.putExtras(bundle);
                intent.setClass(activity, ContainerActivity.class);
                // Request code 0 is never checked, because onResult looks only at resultCode.
                activity.startActivityForResult(intent, 0);
                activity.overridePendingTransition(0, 0);
            }
        });

        TextView tvVersion = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_version", "id", activity.getPackageName()));
        // A version of "1.2.0", for example, is shown as "V1.2.0".
        tvVersion.setText("V" + YoFiSdkImp.instance().getVersion());

        String text1 = activity.getResources().getString(activity.getResources().getIdentifier("menu_tips_1", "string", activity.getPackageName()));
        String text2 = activity.getResources().getString(activity.getResources().getIdentifier("menu_tips_2", "string", activity.getPackageName()));
        TextView tvTips1 = (TextView) activity.findViewById(activity.getResources().getIdentifier("tv_tips_1", "id", activity.getPackageName()));
        // Both tip strings share one TextView, joined by a newline so they show as two lines.
        tvTips1.setText(text1 + "\n" + text2);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false reports the key as not handled by this view.
        return false;
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Only the switch view's RESULT_CLOSE closes the menu. Any other result leaves it open.
        if (resultCode == SwitchView.RESULT_CLOSE) {
            containerActivity.finish();
        }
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
