/*
 * Offers online GM support over the hosting WrapperActivity, and every exit ends that activity.
 * The Online GM button starts LkCenterMainActivity with the extra showActivity set to gmOnline,
 * then dismisses and finishes the host. The close button shows the floating bar again before
 * finishing, while Back finishes without it.
 */
package com.taldatec.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.platform.center.LkCenterMainActivity;
import com.taldatec.sdk.util.ResourceManager;
import com.taldatec.sdk.widget.WrapperActivity;

public class ServiceDialog extends Dialog implements View.OnClickListener {
    private WrapperActivity mWrapperActivity;
    private Button          mOnlineGM;
    private ImageButton     mClose;

    /**
     * The activity must be a WrapperActivity, or the cast throws ClassCastException.
     */
    public ServiceDialog(Activity activity) {
        super(activity, ResourceManager.lk_sdk_dialog_style);
        mWrapperActivity = (WrapperActivity) activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(ResourceManager.lk_sdk_service_dialog_xml, null);
        this.setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.lk_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));

        mOnlineGM = (Button) view.findViewWithTag("lk_sdk_online_gm");
        // These tags must match the strings compared in onClick, or the clicks do nothing.
        mClose = (ImageButton) view.findViewWithTag("lk_sdk_bind_mobile_close");
        mOnlineGM.setOnClickListener(this);
        mClose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getTag().equals("lk_sdk_online_gm")) {

            Intent intent = new Intent(mWrapperActivity, LkCenterMainActivity.class);
            intent.putExtra("showActivity", "gmOnline");
            mWrapperActivity.startActivity(intent);
            dismiss();
            // The host finishes after startActivity, so the center activity replaces it instead of
            // returning to it.
            mWrapperActivity.finish();
        } else if (v.getTag().equals("lk_sdk_bind_mobile_close")) {
            LKSdkPlatform.getInstance().showFloatingBar();
            this.dismiss();
            mWrapperActivity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Unlike the close button, Back does not call showFloatingBar before finishing the host.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.dismiss();
            mWrapperActivity.finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
