// Stand-in for the maker's game SDK (sign-in, agreement and billing), which can't be had here and
// is not rebuilt. Each guest login is a new user; there is no billing service, so every payment
// answers unpaid. Like the SDK it answers later, on the main thread; a sign-in takes a second.
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.gamesdk.net.model.TwUser;

import java.util.UUID;
import java.util.function.Consumer;

public class TwAPI {

    public static final String TAG = "TwAPI";
    public static final int PAY_FAIL = 11;
    // A guest sign-in takes this long, in ms, as over a network.
    public static final long LOGIN_TIME = 1000;

    private static TwAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int orientation;
    private int lastUserID = 10000;
    private Activity agreementActivity;
    private TwSDKAgreementCallBack agreementCallBack;
    private TwSDKCallBack callBack;

    public static TwAPI getInstance() {
        if (instance == null) {
            instance = new TwAPI();
        }
        return instance;
    }

    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void showAgreement(Activity activity, TwSDKAgreementCallBack callBack) {
        activity.setRequestedOrientation(orientation);
        agreementActivity = activity;
        agreementCallBack = callBack;
        showAgreementDialog();
    }

    public void showAgreementDialog() {
        new AlertDialog.Builder(agreementActivity)
                .setTitle("用户协议")
                .setMessage("请阅读并同意用户协议与隐私政策")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> agreementCallBack.onAccept())
                .setNegativeButton("拒绝", null)
                .show();
    }

    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack callBack) {
        activity.setRequestedOrientation(orientation);
        this.callBack = callBack;
        answer(0, c -> c.onInitResult(1));
    }

    public void login(Activity activity) {
        TwUser user = new TwUser(++lastUserID, UUID.randomUUID().toString());
        answer(LOGIN_TIME, c -> c.onLoginResult(user));
    }

    public void logout(Activity activity) {
        answer(0, c -> c.onLogoutResult(1));
    }

    public void deleteAccount(Activity activity) {
        Log.i(TAG, "deleteAccount");
        answer(0, c -> c.onDeleteAccountResult(true));
    }

    public void exit(Activity activity) {
        answer(0, c -> c.onExitResult(true));
    }

    public void payV2(Activity activity, TWPayParams params) {
        Log.i(TAG, "payV2 " + params);
        answer(0, c -> c.onPayResult(PAY_FAIL));
    }

    public void submitExtendData(Activity activity, TWUserExtraData data) {
        Log.i(TAG, "submitExtendData " + data);
    }

    // Before initSDK there is no one to answer: the call is dropped, as with an SDK not set up.
    private void answer(long delay, Consumer<TwSDKCallBack> result) {
        handler.postDelayed(() -> {
            if (callBack != null) {
                result.accept(callBack);
            }
        }, delay);
    }
}
