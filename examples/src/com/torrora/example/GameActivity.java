/*
 * A game's part and no more: it starts the SDK with the Unity relay callback and, once the SDK is
 * up, asks for the login screen.
 */
package com.torrora.example;

import android.app.Activity;
import android.os.Bundle;

import com.torrora.android.sdk.QuickGameManager;
import com.unity3d.player.QuickGameSDKCallback;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickGameManager.getInstance().init(this, new QuickGameSDKCallback() {
            @Override
            public void onInitFinished(boolean initSuccess, String initMessage) {
                System.out.println("init: " + initSuccess + " " + initMessage);
                if (initSuccess) {
                    QuickGameManager.getInstance().login(GameActivity.this);
                }
            }
        });
    }
}
