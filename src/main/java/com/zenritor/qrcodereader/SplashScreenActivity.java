/*
 * Shows the splash layout, waits 2000 ms through a delayed handler message, then opens
 * ProductListActivity and finishes itself so the splash is not left in the back stack.
 */
package com.zenritor.qrcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zenritor.qrcodereader.utils.Preferences;

public class SplashScreenActivity extends BaseActivity {

    private static final int SPLASH_HANDLER_ID = 1;
    private static final int SPLASH_HANDLER_DELAY = 2000;

    private Handler mSplashHandler = new Handler(msg -> {
        if(msg.what == SPLASH_HANDLER_ID) {
            startActivity(new Intent(SplashScreenActivity.this, ProductListActivity.class));
            finish();
            return true;
        }

        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Preferences.setContext(this);

        setContentView(R.layout.activity_splash_screen);

        hideAppBar();
        setBackground(R.drawable.bg_machines);

        mSplashHandler.sendEmptyMessageDelayed(SPLASH_HANDLER_ID, SPLASH_HANDLER_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops a splash destroyed before the delay ends from
        // launching the product list afterwards.
        mSplashHandler.removeMessages(SPLASH_HANDLER_ID);
        super.onDestroy();
    }
}
