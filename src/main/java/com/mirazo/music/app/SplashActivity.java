/*
 * Splash screen that supplies the storage rationale text to its permission base class. When
 * onPermissionsReady fires, it binds the player service, starts MainActivity and finishes itself,
 * so back does not return here.
 */
package com.mirazo.music.app;

import android.content.Intent;
import android.os.Bundle;

import com.mirazo.music.R;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.bravovio.BasePermissionActivity;

/**
 * Splash screen shown at app start up
 */
public class SplashActivity extends BasePermissionActivity {

    /**
     * Starts the player service and opens the main screen.
     */
    private void initAppConfig() {
        // startup player service
        PlayerServiceHelper.bind();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getRationale() {
        return getString(R.string.permission_storage_message);
    }

    @Override
    protected void onPermissionsReady() {
        initAppConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
