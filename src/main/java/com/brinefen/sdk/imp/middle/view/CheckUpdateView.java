package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.widget.WidgetUtil;

public class CheckUpdateView implements IContainerView {

    public CheckUpdateView(final ContainerActivity activity, Bundle param) {
        final String apkUrl = param.getString("DOWNLOAD_URL");
        // getInt returns 0 when UPDATE_TYPE is absent; a value matching neither case below leaves
        // button visibility as the layout declares it.
        int update_type = param.getInt("UPDATE_TYPE");
        // 布局设置
        int checkUpdateRes = activity.getResources().getIdentifier("check_update", "layout", activity.getPackageName());
        activity.setContentView(checkUpdateRes);

        Button btnOK = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app name from CommonUtils becomes the id in the store URI; an empty value
                // makes launchAppDetail return without starting anything.
                String appName = CommonUtils.getAppName(activity);
                launchAppDetail(activity, appName, "");
                // Runs even if no store opened, because launchAppDetail catches and only prints
                // its errors.
                activity.finish();
            }
        });
        Button btnCancel = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoFiSdkImp.instance().setIsCheckUpdate(false);
                activity.finish();
            }
        });

        Button btnSure = (Button) activity.findViewById(activity.getResources().getIdentifier("btn_sure", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appName = CommonUtils.getAppName(activity);
                // Unlike btnOK, this keeps the activity open, so the prompt is still there when
                // the user returns from the store.
                launchAppDetail(activity, appName, "");
            }
        });

        // NOTPOSSIBLE offers OK and Cancel, while POSSIBLE offers only Sure, which never closes
        // the prompt.
        if(update_type == Constants.UPDATE_TYPE.NOTPOSSIBLE.getValue()){
            btnCancel.setVisibility(View.VISIBLE);
            btnOK.setVisibility(View.VISIBLE);
            btnSure.setVisibility(View.GONE);
        }else if(update_type == Constants.UPDATE_TYPE.POSSIBLE.getValue()){
            btnCancel.setVisibility(View.GONE);
            btnOK.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 启动到app详情界面
     * @param appPkg 目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
     */
    public void launchAppDetail(Activity activity, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Every call here passes "", so the system resolves the VIEW intent itself and may
            // show a chooser.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
