// Stand-in for the maker's game SDK, which can't be had here: only what the app calls.
package com.eltator.game.sdk;

import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

public interface TwSDKCallBack {
    void onInitResult(int status);

    void onLoginResult(TwUser user);

    void onLogoutResult(int status);

    void onDeleteAccountResult(boolean success);

    void onPayResult(int status);

    void onExitResult(boolean status);

    void onExtension(ExtensionBean extensionBean);
}
