/*
 * Makes a Unity player the activity's whole content view and gives it focus. On destroy it has the
 * ad manager tear down every adapter before the activity's own teardown runs.
 */
package com.ixdaro;

import android.app.Activity;
import android.os.Bundle;

import com.ixdaro.ad.AdManager;
import com.unity3d.player.UnityPlayer;

/**
 * The game's activity: hosts the Unity player as its content.
 */
public class MainActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        AdManager.ins().onDestroy();
        super.onDestroy();
    }
}
