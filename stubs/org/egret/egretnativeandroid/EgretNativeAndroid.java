// Stand-in for the Egret runtime, which can't be had here: no game runs. It keeps the interfaces
// that the app sets, so that the JS side can be played, and logs what it would hand to JS.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {

    public static final String TAG = "EgretNative";

    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final FrameLayout root;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
    }

    /**
     * Only logs and returns nothing, unlike Egret's runtime, whose initialize returns a boolean
     * that is false when the runtime fails to start.
     */
    public void initialize(String url) {
        Log.i(TAG, "initialize " + url);
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** What the game's JS calls: the interface set under that name, or null. */
    public INativePlayer.INativeInterface getExternalInterface(String name) {
        return interfaces.get(name);
    }

    public void callExternalInterface(String name, String message) {
        Log.i(TAG, name + " " + message);
    }

    public void exitGame() {
        interfaces.clear();
        Log.i(TAG, "exitGame");
    }
}
