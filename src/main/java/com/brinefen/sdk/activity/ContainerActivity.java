/*
 * Hosts one SDK page inside a single activity. onCreate reads the launch extras, stores
 * FUNCTION_CODE and asks the SDKLoader view builder for an IContainerView. That view then receives
 * the resume, key, back, activity-result, destroy and touch callbacks. Every one of those
 * callbacks reads the view field, so createView must have set it before any of them runs. Notch
 * display handling is applied again on create and on every resume.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;

/**
 * SDK内容器。所有的页面都使用该容器进行显示。该容器直接加载自己了类的Views。
 */
public class ContainerActivity  extends FragmentActivity {

    // 该页面显示的具体函数代码
    private int functionCode;
    public int getFunctionCode() {
        return functionCode;
    }
    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }
    // 具体的页面View
    private IContainerView view;

    /**
     * 创建函数
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // one time initialization.

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The extras are read without a null check, so the launching intent must carry a Bundle.
        createView(extras);

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * 每次resume 尝试重新显示View
     */
    @Override
    protected void onResume() {
        view.onResume();

        super.onResume();

        // 全屏适配
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * 根据传入的参数创建具体的页面View
     */
    private void createView(Bundle data) {
        // Bundle.getInt returns 0 when FUNCTION_CODE is absent, so a missing code silently becomes
        // 0.
        functionCode = data.getInt("FUNCTION_CODE");
        view = SDKLoader.instance().getViewBuilder().create(this, data);
    }

    /**
     * 重写按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截键盘返回事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key-down is reported as unhandled and reaches neither the page view nor
            // super.onKeyDown.
            return false;
        }

        // Other keys go to the page view first, and the default handling runs only when the view
        // returns false.
        return view.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * 重写按键事件
     */
    @Override
    public void onBackPressed() {
        // The page view decides whether back is consumed; only when it returns false does the
        // default FragmentActivity back behaviour run.
        boolean handled = view.onBackPressed();
        if (!handled) {
            super.onBackPressed();
        }
    }

    /**
     * 重写activityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("Panda", "=============onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);

        // The result is handed to the page view after the framework's own dispatch, with the
        // request and result codes unchanged.
        view.onResult(requestCode, resultCode, intent);
    }

    // 处理销毁事件
    @Override
    protected void onDestroy() {
        view.onDestory();

        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The view's answer is returned directly and super.onTouchEvent is never called, so the
        // page view alone decides whether a touch is consumed.
        return view.onTouchEvent(e);
    }
}
