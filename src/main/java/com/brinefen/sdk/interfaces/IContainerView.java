package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 描述：容器 View 基本操作
 */
public interface IContainerView {
    /**
     * KEY_DOWN 事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 从外部返回的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onResult(int requestCode, int resultCode, Intent data);

    /**
     * 触摸事件
     *
     * @param event
     * @return
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * 返回事件
     *
     * @return
     */
    boolean onBackPressed();

    /**
     * Resume
     */
    void onResume();

    /**
     * destory
     */
    void onDestory();
}
