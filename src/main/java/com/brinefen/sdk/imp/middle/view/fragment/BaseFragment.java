/*
 * Fragment base class with two helpers. sendData hands a what code and an object to a given
 * Handler, and showMsg shows a toast in the fragment's activity.
 */
package com.brinefen.sdk.imp.middle.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.brinefen.sdk.utils.ToastUtils;

/**
 * 描述：基础Fragment，通过Handler传递数据
 */
public class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void sendData(int what, Object obj, Handler handler) {
        // The message comes from the handler, so sendToTarget delivers it to that same handler on
        // its own thread.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        msg.sendToTarget();
    }

    public void showMsg(String msg) {

        // Any exception from showing the toast is caught and printed, so showMsg never throws to
        // its caller.
        try {
            ToastUtils.show(getActivity(), msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
