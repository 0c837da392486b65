/*
 * Relays QuickGame SDK events to the game through QuickSDK.DealCallback, tagging each with an
 * event name. A successful login is packed into a JSON string under "login", and a logout is sent
 * as "returnlogin" with an empty payload. Init results, cancelled or failed logins and
 * subscription events stay on this side, logged or ignored.
 */
package com.unity3d.player;

import android.util.Log;

import com.torrora.android.sdk.QuickGameManager;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.QGUserHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickGameSDKCallback implements QuickGameManager.SDKCallback {
    private static final String TAG = "QuickGameSDKCallback";
    public static QuickGameManager sdkInstance = QuickGameManager.getInstance();


    @Override
    public void onInitFinished(boolean initSuccess, String initMessage) {
        Log.d("QuickSDK Init", initMessage);

    }

    @Override
    public void onLoginFinished(QGUserData logUser, QGUserHolder processUserHolder) {
        // Only state code 1 reaches the game; codes 2 and 3 are logged, and any other code passes
        // silently.
        if (processUserHolder.getStateCode() == 1) {
            //登录成功
            Log.d("QuickSDK Login", "login success");
            String sojUid = logUser.getUid();		//获取 uid
            String sojToken = logUser.getToken();		//获取 token
            boolean sojGuest = logUser.isGuest();		//是否是访客登录
            String sojOpenType = logUser.getOpenType();
            JSONObject data = new JSONObject();                     //返回给unity的登录数据
            try {
                data.put("uid", sojUid);
                data.put("access_token", sojToken);
                data.put("guest", sojGuest);
                data.put("logintype", sojOpenType);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            QuickSDK.DealCallback("login",data.toString());

        } else if(processUserHolder.getStateCode() == 2) {
            //取消登录
            Log.d("QuickSDK Login","login cancel");
        } else if(processUserHolder.getStateCode() == 3) {
            //登录失败
            Log.d("QuickSDK Login","login failed");
        }
    }

    @Override
    public void onLogout() {
        // Sent with an empty string, so the receiver gets the event name and no data.
        QuickSDK.DealCallback("returnlogin", "");
    }

    @Override
    public void onGooglePlaySub(String googleOrderId, String notifyJsonString, boolean isSand, boolean isSuccess) {
        //Google Play 订阅回调，未处理
    }
}
