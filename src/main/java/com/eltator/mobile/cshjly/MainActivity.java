/*
 * Hosts the game in a native player and bridges it to the TwAPI SDK. When initEltaTor runs, the
 * agreement is shown; accepting it calls initEltaTorSDK, whose callback logs in once init reports,
 * stores the user id and token, and calls getGameUrl. The game talks to native code through the
 * "jsToNative" interface with JSON messages holding a cmd and an optional body, and replies go
 * back on "nativeToJs". The fields userID, userToke, CloseGame, initCompleted and reStartTime are
 * shared between the SDK callbacks and that dispatcher. After loading, exiting takes two steps:
 * the exit dialog asks the game to close, and the game's later dataType 5 submission ends the
 * process.
 */
package com.eltator.mobile.cshjly;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sh.HttpManage;
import cn.sh.NotchScreenUtil;
import cn.sh.Utils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    public EditText txt_name;
    public Button login_button;

    /**
     * Static reference to this activity, set in onCreate; the exit dialog and the Utils and
     * NotchScreenUtil calls use it.
     */
    public static Context context;
    public ImageView iv_bar;
    public TextView txt_version;
    public TextView txt_tip;
    /**
     * Delay in milliseconds between a logout and the automatic re-login; JavaScript can replace it
     * with setRestartTime.
     */
    private int reStartTime = 500;

    // 用数字保存了用户的账号
    private int userID = 0;
    // 账号登录的token
    private String userToke;
    private String useName;

    /**
     * Kept from onCreate because initSDK runs later, only after the agreement is accepted.
     */
    private Bundle savedInstanceState;
    /**
     * Set when the player chooses to exit after the game has loaded; submitExtendData checks it to
     * finish the deferred exit.
     */
    private Boolean CloseGame = false;

    /**
     * False until onUpdateCompleted runs; the exit dialog uses it to choose between exiting at
     * once and asking the game to close.
     */
    private Boolean initCompleted = false;
    private Boolean canClickLogin = false;
    private int userIDxxx = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back paths hand off to the SDK's exit, whose onExitResult callback shows the
        // confirmation dialog.
        TwAPI.getInstance().exit(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TwAPI.getInstance().exit(this);
        }
        // Returning false reports the key as not handled, and super.onKeyDown is not called here.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so it already exists when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_main_yuanshen);


        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        context = this;
        initButton();
    }

    @Override
    protected void checkUIMsg(Message msg) {
        int what = msg.what;
    }

    protected void getGameUrl() {
        super.getGameUrl();
    }

    protected void initialize() {
        super.initialize();

    }

    protected void initEltaTor() {
        // Portrait is requested before the agreement is shown, and again before init.
        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        TwAPI.getInstance().showAgreement(this, new TwSDKAgreementCallBack() {
            @Override
            public void onAccept() {
                // SDK init starts only from onAccept.
                initEltaTorSDK();
            }
        });
    }

    private void initEltaTorSDK() {
        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TwAPI.getInstance().initSDK(this, savedInstanceState, new TwSDKCallBack() {
            @Override
            public void onDeleteAccountResult(boolean success) {

            }

            @Override
            public void onInitResult(int status) {
                // The status is not checked; login is started for any init result.
                TwAPI.getInstance().login(activity);
            }

            @Override
            public void onLoginResult(TwUser user) {
                // The id and token are sent to the game in loading_completed; userID is also the
                // default payer in pay and the user in submitted extra data.
                userID = user.getUserID();
                userToke = user.getToken();
                getGameUrl();
            }

            @Override
            public void onLogoutResult(int status) {
                Log.i("eltator", "logout success");
                // Resetting userID to 0 makes loading_completed send no login reply until the next
                // login succeeds.
                userID = 0;
                isLogout = true;

                enterGame();
                Log.i(TAG, String.valueOf(reStartTime));
                // After reStartTime milliseconds (500 by default, so half a second), the game URL
                // is fetched again and a new login starts.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isLogout = true;
                        getGameUrl();
                        TwAPI.getInstance().login(activity);
                    }
                }, reStartTime);
            }

            @Override
            public void onPayResult(int status) {
                // Status 10, 11 and 33 are only logged; nothing about the payment result is passed
                // to the game.
                switch (status) {
                    case 10:
                        Log.i("eltator", "pay success");
                        break;
                    case 11:
                        Log.i("eltator", "pay fail");
                        break;
                    case 33:
                        Log.i("eltator", "pay cancel");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onExitResult(boolean status) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("确认退出游戏");
                builder.setCancelable(true);
                // The "继续游戏" button has an empty handler, so it only dismisses the dialog.
                builder.setPositiveButton("继续游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setNeutralButton("退出游戏",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Before the game has loaded, the process ends at once.
                                // Afterwards, closeGame is sent to the game and CloseGame is set,
                                // so the exit happens when the game submits dataType 5.
                                if(!initCompleted){   //没有进去游戏前
                                    activity.finish();
                                    System.exit(0);
                                }else {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put("cmd", "closeGame");
                                        nativeAndroid.callExternalInterface("nativeToJs", json.toString());
                                        CloseGame = true;
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });
                builder.show();


            }

            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }
        });
    }

    /**
     * Any missing key but uid throws JSONException. That exception is only logged, so no payment
     * starts. Without uid, the logged-in user id is paid for.
     */
    private void pay(JSONObject jsonObject, String orderID) throws JSONException {

        Log.i("submitExtendData", String.valueOf(jsonObject));

        try {
            TWPayParams twPayParams = new TWPayParams();
            // optString with a null fallback returns null only when uid is absent, which selects
            // the logged-in userID; for example, with no uid and userID 1234, the payer is "1234".
            String uid = jsonObject.optString("uid", null);
            twPayParams.setUserId(uid == null ? String.valueOf(userID) : uid);
            twPayParams.setBuyNum(jsonObject.getInt("buyNum"));
            twPayParams.setCoinNum(jsonObject.getInt("coinNum"));
            // The order id returned by the server is sent to the SDK as the extension.
            twPayParams.setExtension(orderID);
            twPayParams.setPrice(jsonObject.getInt("price"));
            twPayParams.setProductId(jsonObject.getString("productId"));
            twPayParams.setProductName(jsonObject.getString("productName"));
            twPayParams.setProductDesc(jsonObject.getString("productDesc"));
            twPayParams.setRoleId(jsonObject.getString("roleId"));
            twPayParams.setRoleLevel(jsonObject.getInt("roleLevel"));
            twPayParams.setRoleName(jsonObject.getString("roleName"));
            twPayParams.setServerId(jsonObject.getString("serverId"));
            twPayParams.setServerName(jsonObject.getString("serverName"));
            twPayParams.setVip(jsonObject.getString("Vip"));
            TwAPI.getInstance().payV2(activity, twPayParams);


        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }

    }

    /**
     * Every key read below but eventType and additionalParameters is required. One missing key logs
     * the error and skips the submission.
     */
    private void submitExtendData(JSONObject jsonObject) throws JSONException {
        try {

            TWUserExtraData userExtraData = new TWUserExtraData();

            userExtraData.setDataType(jsonObject.getInt("dataType"));
            String eventType = jsonObject.optString("eventType", null);
            String additionalParameters = jsonObject.optString("additionalParameters", null);
            // These two optional fields are set only when present; otherwise the SDK object keeps
            // its own defaults.
            if (eventType != null) {
                userExtraData.setEventType(eventType);
            }
            if (additionalParameters != null) {
                userExtraData.setAdditionalParameters(additionalParameters);
            }
            // The user id always comes from the login result, never from the game's JSON.
            userExtraData.setUserID(userID);
            userExtraData.setServerID(jsonObject.getString("serverID"));
            userExtraData.setServerName(jsonObject.getString("serverName"));
            userExtraData.setRoleName(jsonObject.getString("roleName"));
            userExtraData.setRoleLevel(jsonObject.getString("roleLevel"));
            userExtraData.setRoleID(jsonObject.getString("roleID"));
            userExtraData.setMoneyNum(jsonObject.getString("moneyNum"));
            userExtraData.setRoleCreateTime(jsonObject.getInt("roleCreateTime"));
            userExtraData.setGuildId(jsonObject.getString("guildId"));
            userExtraData.setGuildName(jsonObject.getString("guildName"));
            userExtraData.setGuildLevel(jsonObject.getString("guildLevel"));
            userExtraData.setGuildLeader(jsonObject.getString("guildLeader"));
            userExtraData.setPower(jsonObject.getInt("power"));
            userExtraData.setProfessionid(jsonObject.getInt("professionid"));
            userExtraData.setProfession(jsonObject.getString("profession"));
            userExtraData.setRoleGender(jsonObject.getInt("roleGender"));
            userExtraData.setProfessionroleid(jsonObject.getInt("professionroleid"));
            userExtraData.setProfessionrolename(jsonObject.getString("professionrolename"));
            userExtraData.setVip(jsonObject.getInt("Vip"));
            userExtraData.setRoleGradeDesc(jsonObject.getString("roleGradeDesc"));
            userExtraData.setRoleGradeUTime(jsonObject.getInt("roleGradeUTime"));
            userExtraData.setBalance(jsonObject.getString("balance"));
            userExtraData.setTotalPayAmount(jsonObject.getString("totalPayAmount"));
            userExtraData.setTotalOnlineTime(jsonObject.getInt("totalOnlineTime"));

            // The data is submitted before the exit check below, so the final dataType 5 report
            // still reaches the SDK.
            TwAPI.getInstance().submitExtendData(activity, userExtraData);

            // This completes the deferred exit. For example, the player taps "退出游戏" after loading,
            // the game receives closeGame, then sends submitExtendData with dataType 5, and the
            // process ends here. With CloseGame false, a dataType 5 report has no other effect.
            if (jsonObject.getInt("dataType") == 5 && CloseGame == true) {
                CloseGame = false;
                activity.finish();
                System.exit(0);
            }

        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }

    }

    protected void setExternalInterfaces() {
        super.setExternalInterfaces();
        //这里可以设置外部接口，由JavaScript层进行调用

        this.nativeAndroid.setExternalInterface("jsToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String body) {

                try {
                    JSONObject json = new JSONObject(body);
                    String cmd = json.getString("cmd");

                    JSONObject res = new JSONObject();
                    JSONObject ContentData = new JSONObject();

                    Log.i("setExternalInterfaces", json.toString());

                    switch (cmd) {
                        case "delete":
                            TwAPI.getInstance().deleteAccount(MainActivity.this);
                            break;
                            //设备信息
                        case "getPowerInfo":
                            // The reply body is a JSON object serialised to a string, so the game
                            // must parse it a second time.
                            final String netName = Utils.getNetWorkName(context);
                            ContentData.put("power", Utils.getPowerInfo(context, activity));
                            ContentData.put("netName", netName);
                            ContentData.put("netLevel", Utils.netLevel);
                            res.put("cmd", "setPowerInfo");
                            res.put("body", ContentData.toString());
                            nativeAndroid.callExternalInterface("nativeToJs", res.toString());
                            break;
                        case "getNotchScreen":
                            // Unlike the other replies, this body is a raw boolean, not a string.
                            final boolean isNotchScreen = NotchScreenUtil.checkNotchScreen(context);
                            res.put("cmd", "isNotchScreen");
                            res.put("body", isNotchScreen);
                            nativeAndroid.callExternalInterface("nativeToJs", res.toString());
                            break;
                            //退出游戏
                        case "closeGame":
                            activity.finish();
                            System.exit(0);
                            break;
                            //重启游戏，不退出
                        case "reStartGame":
                            // The player's game is exited and initialize runs again without
                            // leaving the activity.
                            nativeAndroid.exitGame();
                            initialize();
                            break;
                            //取得订单号后发起内购
                        case "nativePay":
                            // The body must hold a url; the server's reply there must be JSON with
                            // an id, which becomes the order id passed to pay along with this
                            // original body.
                            JSONObject temp = json.getJSONObject("body");
                            JSONObject payBody = temp;
                            HttpManage.sendRequest(temp.getString("url"), activity, new HttpManage.HttpCallbackListener() {
                                public void onFinish(String str) {
                                    try {
                                        JSONObject order = new JSONObject(str);
                                        //发起内购
                                        pay(payBody, order.getString("id"));
                                    } catch (JSONException e) {
                                        Log.i(TAG, " onState message failed to analyze");
                                    }
                                }

                                public void onError(Exception e) {

                                }
                            });

                            break;
                            //提交用户信息
                        case "submitExtendData":
                            temp = json.getJSONObject("body");
                            submitExtendData(temp);
                            break;
                            //退出登陆
                        case "logout":
                            TwAPI.getInstance().logout(activity);
                            break;
                        case "loading_completed":
                            // Loading finished: the wait layer is hidden and any pending
                            // waitHandler callbacks and messages are dropped.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);

                            // With no logged-in user, for example during the delay after a logout,
                            // no login_name reply is sent.
                            if(userID==0){
                                return;
                            }
                            // The id goes out as a string and the token as given by the SDK, both
                            // inside a body that is itself a JSON string.
                            ContentData.put("userID", String.valueOf(userID));
                            Log.i("userID", String.valueOf(userID));
                            ContentData.put("userToke", userToke);

                            res.put("cmd", "login_name");
                            res.put("body", ContentData.toString());

                            nativeAndroid.callExternalInterface("nativeToJs", res.toString());

                            break;
                        case "showAgreement":
                            Log.e("showAgreement", "showAgreement");
                            TwAPI.getInstance().showAgreementDialog();
                            break;
                            //打开网址
                        case "openUrl":
                           temp = json.getJSONObject("body");
                            String url = temp.getString("url");

                            // The URL opens through a system chooser rather than a fixed browser.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            Intent chooser = Intent.createChooser(intent, "Browse with");
                            startActivity(chooser);
                            break;
                            //设置重启时间
                        case "setRestartTime":
                          temp = json.getJSONObject("body");
                            // Changes only the delay used by the next logout's re-login; a missing
                            // time key is logged in the catch below.
                            int time = temp.getInt("time");
                            reStartTime = time;
                            break;
                        case "reStartApp":

                            break;
                            //复制
                        case "copy":
                            temp = json.getJSONObject("body");
                            String copyString = temp.getString("copyString");
                            // The text is copied through Utils with the static context.
                            Utils.copyStr(copyString, context);
                            break;
                        case "removeWaitLayer":
                            // Same cleanup as loading_completed, but without the login reply.
                            waitLayout.removeAllViews();
                            waitLayout.setVisibility(View.INVISIBLE);
                            waitHandler.removeCallbacksAndMessages(null);
                            break;
                    }

                } catch (JSONException e) {
                    Log.i(TAG, " onState message failed to analyze");
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onClickLogin(View view) {
        // Starts the SDK login again; the result arrives in onLoginResult.
        TwAPI.getInstance().login(activity);
    }

    @Override
    protected void onUpdateCompleted() {
        // The flag is set before the base class runs, so it is already true for anything that
        // happens during super.onUpdateCompleted.
        this.initCompleted=true;
        super.onUpdateCompleted();
    }
}
