/*
 * Shows one app-wide loading dialog at a time, held by a single shared instance so any screen can
 * open and close it. showLoading builds the dialog only when none is held, and initDialog sizes it
 * to the screen and shows it. Either dismiss method releases the held dialog, so the next
 * showLoading builds a fresh one. The Back and Home keys close it through dismiss, and the dialog
 * keeps the Context it was built with until it is dismissed.
 */
package com.torlato.HealthBase.widget.progress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlato.HealthBase.R;

public class XDialog {

    private static XDialog instance;
    private Dialog mDialog;

    private XDialog() {
    }

    /**
     * Creates the single instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized XDialog getInstance() {
        if (instance == null) {
            instance = new XDialog();
        }
        return instance;
    }

    /** 加载中提示 */
    @SuppressLint("InflateParams")
    public void showLoading(Context context, String msg) {
        // While a dialog is held this call does nothing, so a second showLoading keeps the first
        // message and view.
        if (mDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.xdg_loading, null);
            TextView tv_msg = (TextView) view.findViewById(R.id.tips_loading_msg);
            tv_msg.setText(msg);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.xdg_loading);
            image.startAnimation(loadingAnim);
            // Not cancelable and not closed by touches outside it; only dismiss or the key
            // listener below closes it.
            initDialog(context, view, false);
        }
    }

    /**
     * @param cancelable 是否可以取消
     */
    private void initDialog(Context context, View view, boolean cancelable) {
        mDialog = new Dialog(context, R.style.XDialogStyle);
        mDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(false);
        // The width is applied to the window attributes before show() puts the dialog on screen.
        setCustomDialogWidth(mDialog, context);
        mDialog.show();
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean consume = false;
                // Back or Home dismisses the dialog, clears the held reference and consumes the
                // key; any other key is left to default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    consume = true;
                }
                return consume;
            }
        });
        mDialog.setContentView(view);
    }

    /** 取消。此方法慎用，请使用Dismiss(cancelListener)方法以保回调 */
    public void dismiss() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The reference is cleared even when dismissing throws, so a later showLoading is not
            // blocked.
            mDialog = null;
        }
    }

    /**
     * 取消弹出框
     *
     * @param cancelListener
     *            取消回调
     */
    public void dismiss(DialogInterface.OnDismissListener cancelListener) {
        if (mDialog != null) {
            if (cancelListener != null) {
                mDialog.setOnDismissListener(cancelListener);
            }
            // The field is cleared before dismissing, so an OnDismissListener that calls
            // showLoading finds no held dialog and builds a new one.
            Dialog dialog = mDialog;
            mDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * 自定义等宽dialog
     */
    private void setCustomDialogWidth(final Dialog dialog,final Context context){
        // context must be an Activity or the cast throws. The dialog is 0.875 of the screen width:
        // a 1080-pixel-wide screen gives (int) 945.0 = 945 pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width=dm.widthPixels;//获取屏幕宽度
        WindowManager.LayoutParams lp= dialog.getWindow().getAttributes();
        lp.width=(int) (width * 0.875);//定制dialog宽度为屏幕宽度的0.875
        dialog.getWindow().setAttributes(lp);
    }
}
