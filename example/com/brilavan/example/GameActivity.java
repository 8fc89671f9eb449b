/*
 * Registers itself with CoreManager as the current Activity, stamps the vivo adapter's start time,
 * then builds a one-button screen and asks the VivoNativeAdAgent to load a native ad described by
 * an ADParam. The button dispatches the ad through NativeDispachProxy only once the param reports
 * LOADSUCC, and the agent is told of each pause and resume along with the Activity.
 */
package com.brilavan.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import ad.vivo.VivoAdInit;
import ad.vivo.VivoNativeAdAgent;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.NativeDispachProxy;
import com.brilavan.core.kinetic.api.CoreManager;

/**
 * The game's part: hands the library its Activity, starts the vivo adapter, loads one native ad
 * and opens it when the player asks.
 */
public class GameActivity extends Activity {
    final VivoNativeAdAgent agent = new VivoNativeAdAgent();
    final ADParam param = new ADParam(1, "example-msg-position");
    Button showButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any loading: SDKManager.getADContainer builds its container on the
        // Activity kept here, and SPUtil reads the application taken from it.
        CoreManager.getInstance().setActivity(this);
        // Sets the moment the first load's 3 s wait is counted from, so calling it later pushes
        // that wait back.
        VivoAdInit.getInstance().init();

        showButton = new Button(this);
        showButton.setText("Show ad");
        showButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the load succeeds, or after it fails, does nothing, and no new load
                // is started here.
                if (param.getStatus() == ADParam.Status.LOADSUCC) {
                    NativeDispachProxy.getInstance().dispatchNativeAd(param, null);
                }
            }
        });
        FrameLayout content = new FrameLayout(this);
        content.addView(showButton);
        setContentView(content);

        // All values are strings; subStyle is read back through getSubstyle as an int, so a
        // non-number there becomes 0.
        param.setValue("type", "msg");
        param.setValue("openType", "msg");
        param.setValue("strategyType", "msg");
        param.setValue("subStyle", "0");
        param.setValue("positionName", "example_msg");
        param.setValue("adAgentName", "vivo");
        param.setValue("width", "600");
        param.setValue("height", "400");
        param.setValue("x", "0");
        param.setValue("y", "200");
        // Started only after every value above is set, so the agent gets the complete param.
        agent.loadAd(param);
    }

    @Override
    protected void onPause() {
        super.onPause();
        agent.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        agent.onResume();
    }
}
