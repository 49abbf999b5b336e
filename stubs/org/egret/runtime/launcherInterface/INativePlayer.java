// Stand-in for the Egret runtime, which can't be had here: only what the app calls.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
