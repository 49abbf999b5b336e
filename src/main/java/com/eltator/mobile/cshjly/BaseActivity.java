/*
 * Base activity for the game screen: onCreate builds a main-thread handler and then leaves all
 * setup to the subclass's initEltaTor. initButton must run after the content view holding
 * game_layout and wait_layout is set, and before initialize, which otherwise fails on a null
 * gameLayout. getGameUrl reads the URL and calls enterGame, which ends any running game before
 * initialize builds a fresh EgretNativeAndroid. setExternalInterfaces registers the JS interfaces
 * on that new instance before initialize(gameUrl) runs, and onUpdateCompleted runs once the game
 * view has replaced whatever gameLayout held.
 */
package com.eltator.mobile.cshjly;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Starts the SDK's agreement and hosts the Egret game under the wait layer. MainActivity fills in
 * initEltaTor and the hooks.
 */
public abstract class BaseActivity extends Activity {

    protected static final String TAG = "cshjly";

    protected Activity activity;
    protected boolean isLogout;
    protected EgretNativeAndroid nativeAndroid;
    // The wait layer over the game, with the login button.
    protected ViewGroup waitLayout;
    private ViewGroup gameLayout;
    // Runs on the main thread and hands its messages to checkUIMsg.
    protected Handler waitHandler;

    private String gameUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Bound to the main looper, so checkUIMsg runs on the UI thread even for messages sent
        // from other threads.
        waitHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                checkUIMsg(msg);
            }
        };
        // Called last, after activity and waitHandler are set, so the subclass can use both.
        initEltaTor();
    }

    protected abstract void initEltaTor();

    protected void initButton() {
        gameLayout = findViewById(R.id.game_layout);
        waitLayout = findViewById(R.id.wait_layout);
    }

    protected void checkUIMsg(Message msg) {
    }

    protected void getGameUrl() {
        gameUrl = getString(R.string.game_url);
        enterGame();
    }

    protected void enterGame() {
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        initialize();
    }

    protected void initialize() {
        nativeAndroid = new EgretNativeAndroid(this);
        setExternalInterfaces();
        nativeAndroid.initialize(gameUrl);
        gameLayout.removeAllViews();
        gameLayout.addView(nativeAndroid.getRootFrameLayout());
        onUpdateCompleted();
    }

    protected void setExternalInterfaces() {
    }

    protected void onUpdateCompleted() {
    }
}
