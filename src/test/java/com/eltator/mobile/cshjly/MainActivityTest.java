/*
 * Robolectric tests that drive MainActivity the way the game's JS would, through TwAPI and
 * EgretNativeAndroid. Each test accepts the agreement and waits out the login delay on the main
 * looper. It then sends commands through the jsToNative interface and checks what came back:
 * nativeToJs messages, SDK log lines, dialogs, started intents or the clipboard. Messages to JS
 * are read back from EgretNativeAndroid's log, so lastToJs checks only the newest. A security
 * manager turns System.exit into an exception so exit paths can be asserted. Time is simulated on
 * the main looper; only the pay request's HTTP thread needs real sleeping.
 */
package com.eltator.mobile.cshjly;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;

import com.eltator.gamesdk.TwAPI;
import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every key a pay body carries; a test drops one key by replacing its name with an empty
     * string.
     */
    private static final String PAY_KEYS = "uid buyNum coinNum price productId productName productDesc roleId"
            + " roleLevel roleName serverId serverName Vip";
    /**
     * ROLE_KEYS.replace removes eventType and additionalParameters in one go only because they
     * stand next to each other here; reordering the string breaks that test.
     */
    private static final String ROLE_KEYS = "dataType eventType additionalParameters serverID serverName roleName"
            + " roleLevel roleID moneyNum roleCreateTime guildId guildName guildLevel guildLeader power professionid"
            + " profession roleGender professionroleid professionrolename Vip roleGradeDesc roleGradeUTime balance"
            + " totalPayAmount totalOnlineTime";

    private MainActivity activity;

    // System.exit would end the test JVM: while a test runs, it throws instead.
    @Before
    @SuppressWarnings("removal")
    public void launch() {
        // The empty checkPermission lets every other permission through, so exit is the only thing
        // refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The message carries the status, so assertExits can require status 0 exactly.
                throw new SecurityException("exit " + status);
            }
        });
        // setup runs create, start, resume and visible, so initEltaTor has run and the agreement
        // dialog is up when each test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    @SuppressWarnings("removal")
    public void allowExit() {
        // Restores normal exit after every test, failed ones included.
        System.setSecurityManager(null);
    }

    @Test
    public void startShowsTheWaitLayerAndTheAgreement() {
        assertEquals(View.VISIBLE, activity.waitLayout.getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No game object exists until the agreement is accepted, so js() would fail here with a
        // NullPointerException.
        assertNull(activity.nativeAndroid);
    }

    @Test
    public void acceptingLogsInAndStartsTheGame() throws Exception {
        acceptAndLogIn();
        assertTrue(logged(EgretNativeAndroid.TAG, "initialize " + activity.getString(R.string.game_url)));
        // The login reaches JS only once JS reports loading_completed; the user JSON must hold a
        // userID and a non-empty userToke.
        js("loading_completed", null);
        JSONObject user = new JSONObject(lastToJs("login_name").getString("body"));
        assertNotEquals("0", user.getString("userID"));
        assertFalse(user.getString("userToke").isEmpty());
    }

    @Test
    public void loginButtonLogsInAgain() {
        acceptAndLogIn();
        EgretNativeAndroid game = activity.nativeAndroid;
        // The wait layer's first child is taken to be the login button; after LOGIN_TIME a new
        // EgretNativeAndroid must have replaced the old one.
        activity.waitLayout.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TwAPI.LOGIN_TIME));
        assertNotSame(game, activity.nativeAndroid);
    }

    @Test
    public void loadingCompletedRemovesTheWaitLayerAndSendsTheLogin() throws Exception {
        acceptAndLogIn();
        // A pending message 1 must be cancelled by loading_completed, so the test queues one
        // itself to check that.
        activity.waitHandler.sendEmptyMessageDelayed(1, 1000);
        js("loading_completed", null);
        assertWaitLayerRemoved();
        assertFalse(activity.waitHandler.hasMessages(1));
        lastToJs("login_name");
    }

    @Test
    public void removeWaitLayerRemovesIt() throws Exception {
        acceptAndLogIn();
        js("removeWaitLayer", null);
        assertWaitLayerRemoved();
    }

    @Test
    public void powerInfoTellsBatteryAndNetwork() throws Exception {
        acceptAndLogIn();
        // The sticky broadcast is what getPowerInfo reads through registerReceiver(null, ...): a
        // level of 30 on a scale of 60 must come out as 50.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A connected WIFI network makes getNetWorkName answer WIFI; no RSSI is set, so only the
        // presence of netLevel is checked.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        js("getPowerInfo", null);
        JSONObject info = new JSONObject(lastToJs("setPowerInfo").getString("body"));
        assertEquals(50, info.getInt("power"));
        assertEquals("WIFI", info.getString("netName"));
        assertTrue(info.has("netLevel"));

        // No active network must give NONE.
        shadowOf(cm).setActiveNetworkInfo(null);
        js("getPowerInfo", null);
        assertEquals("NONE", new JSONObject(lastToJs("setPowerInfo").getString("body")).getString("netName"));
    }

    @Test
    public void notchScreenFollowsTheDisplayCutout() throws Exception {
        acceptAndLogIn();
        js("getNotchScreen", null);
        assertFalse(lastToJs("isNotchScreen").getBoolean("body"));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        js("getNotchScreen", null);
        assertTrue(lastToJs("isNotchScreen").getBoolean("body"));
    }

    @Test
    public void nativePayTakesTheOrderIdAndNeedsEveryKeyButUidAndAnAnswer() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress().getPort() reads back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path under /order with {"id":"order42"}; other paths get the server's 404,
        // which makes HttpManage call onError.
        server.createContext("/order", exchange -> {
            byte[] order = "{\"id\":\"order42\"}".getBytes();
            exchange.sendResponseHeaders(200, order.length);
            exchange.getResponseBody().write(order);
            exchange.close();
        });
        server.start();
        try {
            acceptAndLogIn();
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            nativePay(PAY_KEYS, url + "/order");
            // The order id from the server must reach payV2 as extension, and the PAY_FAIL answer
            // from TwAPI must be logged as pay fail.
            assertTrue(logged(TwAPI.TAG, "extension=order42"));
            assertTrue(logged("eltator", "pay fail"));
            js("loading_completed", null);
            String userID = new JSONObject(lastToJs("login_name").getString("body")).getString("userID");
            // Without a uid key, payV2 must get the signed-in user's id; TWPayParams keeps
            // insertion order, so userId must be the first value set.
            nativePay(PAY_KEYS.replace("uid", ""), url + "/order");
            assertTrue(logged(TwAPI.TAG, "payV2 {userId=" + userID + ","));

            ShadowLog.clear();
            // A body without price, and an order URL that answers 404, must each stop the pay
            // before payV2 is reached.
            nativePay(PAY_KEYS.replace("price", ""), url + "/order");
            nativePay(PAY_KEYS, url + "/none");
            assertFalse(logged(TwAPI.TAG, "payV2"));
        } finally {
            // stop(0) ends the server at once, and the finally block ensures this even when an
            // assertion failed.
            server.stop(0);
        }
    }

    @Test
    public void submitExtendDataReportsAndEndsTheAppOnlyAfterQuitting() throws Exception {
        acceptAndLogIn();
        // dataType 5 without eventType and additionalParameters must only be reported while the
        // activity keeps running.
        js("submitExtendData",
                body(ROLE_KEYS.replace("eventType additionalParameters", "")).put("dataType", 5).toString());
        assertTrue(logged(TwAPI.TAG, "submitExtendData {dataType=5"));
        assertFalse(activity.isFinishing());

        // After the game has loaded, the neutral choice forwards closeGame to JS; only then must
        // the same report end the app with status 0.
        pressBackAndChoose(AlertDialog.BUTTON_NEUTRAL);
        assertExits(() -> js("submitExtendData", body(ROLE_KEYS).put("dataType", 5).toString()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutReentersTheGameAndLogsInAgain() throws Exception {
        acceptAndLogIn();
        js("loading_completed", null);
        String firstUser = lastToJs("login_name").getString("body");
        EgretNativeAndroid game = activity.nativeAndroid;
        js("logout", null);
        // logout must replace the game, and a loading_completed straight after must send nothing
        // while the new login is still pending.
        assertNotSame(game, activity.nativeAndroid);
        ShadowLog.clear();
        js("loading_completed", null);
        assertTrue(toJs().isEmpty());

        // The extra 500 ms covers the wait the test expects before the new login starts; a new
        // guest user then gives a different login body.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500 + TwAPI.LOGIN_TIME));
        js("loading_completed", null);
        assertNotEquals(firstUser, lastToJs("login_name").getString("body"));
    }

    @Test
    public void setRestartTimeDelaysTheLoginAfterLogout() throws Exception {
        acceptAndLogIn();
        // With a restart time of 3000, 500 + LOGIN_TIME is no longer enough for the new login,
        // while 3000 ms more is.
        js("setRestartTime", "{\"time\":3000}");
        js("logout", null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500 + TwAPI.LOGIN_TIME));
        js("loading_completed", null);
        assertTrue(toJs().isEmpty());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        js("loading_completed", null);
        lastToJs("login_name");
    }

    @Test
    public void deleteAsksTheSdk() throws Exception {
        acceptAndLogIn();
        js("delete", null);
        assertTrue(logged(TwAPI.TAG, "deleteAccount"));
    }

    @Test
    public void showAgreementShowsTheDialogAgain() throws Exception {
        acceptAndLogIn();
        js("showAgreement", null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void openUrlOffersAChooser() throws Exception {
        acceptAndLogIn();
        // openUrl must wrap an ACTION_VIEW intent for the URL in a chooser instead of starting it
        // directly.
        js("openUrl", "{\"url\":\"https://example.com/news\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void copyFillsTheClipboard() throws Exception {
        acceptAndLogIn();
        js("copy", "{\"copyString\":\"CODE-7\"}");
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        assertEquals("CODE-7", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void reStartGameStartsANewGameInTheSameActivity() throws Exception {
        acceptAndLogIn();
        EgretNativeAndroid game = activity.nativeAndroid;
        js("reStartGame", null);
        // EgretNativeAndroid.exitGame clears its interfaces, so a null here shows that the old
        // game was ended; the new game must register jsToNative again.
        assertNull(game.getExternalInterface("jsToNative"));
        assertNotNull(activity.nativeAndroid.getExternalInterface("jsToNative"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeGameEndsTheApp() {
        acceptAndLogIn();
        assertExits(() -> js("closeGame", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksAndEndsTheAppBeforeTheGameLoads() {
        // Only accept, without the login wait: the back dialog's positive button must keep the app
        // open, while its neutral button must end it with status 0.
        accept();
        pressBackAndChoose(AlertDialog.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        assertExits(() -> pressBackAndChoose(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAfterTheGameLoadsAsksJsToClose() throws Exception {
        acceptAndLogIn();
        // After the login wait, the same neutral choice must only forward closeGame to JS and
        // leave the activity running.
        pressBackAndChoose(AlertDialog.BUTTON_NEUTRAL);
        lastToJs("closeGame");
        assertFalse(activity.isFinishing());
    }

    private void accept() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs what the click posted with no delay, such as initSDK's answer, but leaves the
        // delayed login pending.
        shadowOf(getMainLooper()).idle();
    }

    private void acceptAndLogIn() {
        accept();
        // Advances main-looper time by LOGIN_TIME so the delayed onLoginResult from TwAPI runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(TwAPI.LOGIN_TIME));
    }

    private void js(String cmd, String body) throws Exception {
        JSONObject json = new JSONObject().put("cmd", cmd);
        // Gives {"cmd":cmd} or {"cmd":cmd,"body":{...}}; body must be the text of a JSON object,
        // or the test fails here rather than in the app.
        String message = (body == null ? json : json.put("body", new JSONObject(body))).toString();
        activity.nativeAndroid.getExternalInterface("jsToNative").callback(message);
        // Runs only what is already due, without advancing the clock, so delayed work stays
        // pending.
        shadowOf(getMainLooper()).idle();
    }

    // The order request runs on a background thread: wait until its answer reaches the main looper.
    private void nativePay(String keys, String url) throws Exception {
        js("nativePay", body(keys).put("url", url).toString());
        // Polls up to 100 times 50 ms, 5 s in all, until the HTTP thread's post leaves the looper
        // busy; when the app sends no request, as with a missing price, it waits the whole 5 s.
        for (int i = 0; i < 100 && shadowOf(getMainLooper()).isIdle(); i++) {
            Thread.sleep(50);
        }
        shadowOf(getMainLooper()).idle();
    }

    private void pressBackAndChoose(int button) {
        // Only the key-down event is sent, so the tests rely on that event alone to open the
        // dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
        // The newest dialog must be the one that the back key opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void assertWaitLayerRemoved() {
        assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());
        assertEquals(0, activity.waitLayout.getChildCount());
    }

    private static JSONObject body(String keys) throws Exception {
        JSONObject body = new JSONObject();
        // trim and splitting on runs of spaces skip the gaps left where a key name was replaced by
        // an empty string; each key gets the number 1.
        for (String key : keys.trim().split(" +")) {
            body.put(key, 1);
        }
        return body;
    }

    // What the app sent to JS through "nativeToJs", as the Egret stand-in logs it.
    private static List<String> toJs() {
        return ShadowLog.getLogsForTag(EgretNativeAndroid.TAG).stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("nativeToJs ")).map(msg -> msg.substring(11)).collect(Collectors.toList());
    }

    private static JSONObject lastToJs(String cmd) throws Exception {
        List<String> sent = toJs();
        // With nothing sent yet, get(-1) throws and the test fails; otherwise the newest message
        // must carry the expected cmd.
        JSONObject last = new JSONObject(sent.get(sent.size() - 1));
        assertEquals(cmd, last.getString("cmd"));
        return last;
    }

    private static boolean logged(String tag, String text) {
        // Substring match over every message logged under the tag since the last ShadowLog.clear.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static void assertExits(ThrowingRunnable action) {
        // Passes only for System.exit(0): the action must throw the SecurityException from
        // checkExit with the message "exit 0".
        assertEquals("exit 0", assertThrows(SecurityException.class, action).getMessage());
    }
}
