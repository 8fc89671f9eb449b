/*
 * Shows an authorization notice in a centered, full-width window whose height follows its content.
 * Only the confirm button closes it, since back presses are ignored. Orientation and full-screen
 * mode come from ConfigVigame and are applied before super.onCreate runs.
 */
package com.brilavan.pay.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.brilavan.R;
import com.brilavan.core.kinetic.config.ConfigVigame;

public class HuaweiAuthDialogActivity extends FragmentActivity implements View.OnClickListener{

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.huawei_auth_confirm) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        ConfigVigame.getInstance().setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_auth_dialog);
        findViewById(R.id.huawei_auth_confirm).setOnClickListener(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Activity's default touch handling, which can finish a
        // dialog-styled activity when the user touches outside its window.
        return false;
    }
}
