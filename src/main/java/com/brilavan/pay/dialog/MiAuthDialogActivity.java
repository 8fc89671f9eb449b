/*
 * Shows an authorization notice in a centered window that spans the full width and takes only the
 * height of its content. Back presses are ignored, so the confirm button or the close button are
 * the only ways out. Orientation and full-screen mode come from ConfigVigame before
 * super.onCreate.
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

public class MiAuthDialogActivity extends FragmentActivity implements View.OnClickListener {
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mi_auth_confirm || v.getId() == R.id.mi_auth_dialog_close_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ConfigVigame.getInstance().getScreenOrientation());
        ConfigVigame.getInstance().setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_auth_dialog);
        findViewById(R.id.mi_auth_confirm).setOnClickListener(this);
        findViewById(R.id.mi_auth_dialog_close_btn).setOnClickListener(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false skips Activity's default touch handling, which can finish a
        // dialog-styled activity on a touch outside its window.
        return false;
    }
}
