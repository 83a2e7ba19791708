/*
 * Robolectric tests that call the static JavaFun entry points against a launched AppActivity. They
 * check what reaches Android and the script: started intents, orientation, clipboard, stored ids,
 * network and battery values, cc.game.emit strings read back from the bridge's log, unzipped files
 * and cipher output. Each test starts from a fresh activity with a fixed ANDROID_ID and a cleared
 * adId. Background work is awaited by polling with waitFor.
 */
package com.pelnetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.pelnetec.pg.WebActivity;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import util.NativeBridge;

@RunWith(RobolectricTestRunner.class)
public class JavaFunTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppActivity game;

    @Before
    public void launch() {
        // Set before the activity starts, because NativeBridge.init reads ANDROID_ID during
        // onCreate.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Cleared so the test that waits for adId sees a value produced by this launch.
        NativeBridge.getInstance().adId = null;
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static List<String> logs(String tag) {
        // Returns only the message texts, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 200 rounds, about two seconds, running pending main-looper
        // tasks each round. On timeout it returns silently and leaves the following assertions to
        // fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void webPagesOpenWebActivityWithTheUrl() {
        // Only the url extra is checked; the title plays no part in the intent.
        JavaFun.openH5game("https://a.example/", "A");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://a.example/", page.getStringExtra("url"));
        JavaFun.openWebView("https://b.example/");
        assertEquals("https://b.example/", shadowOf(game).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void idsComeFromTheDeviceAndThisInstall() throws Exception {
        assertEquals("a1b2c3", JavaFun.getDeviceId());
        String id = JavaFun.originalId();
        // Round-tripping through UUID.fromString checks that the id is in canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        // A second launch must return the stored id rather than make a new one.
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(id, JavaFun.originalId());
        waitFor(() -> JavaFun.getAdId() != null);
        // 36 is the length of a canonical UUID string.
        assertEquals(36, JavaFun.getAdId().length());
    }

    @Test
    public void deviceBatteryAndSimInfo() throws Exception {
        JSONObject device = new JSONObject(JavaFun.getDeviceInfo());
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals(Build.BRAND, device.getString("brand"));
        assertEquals(Build.VERSION.RELEASE, device.getString("version"));
        assertEquals("a1b2c3", device.getString("androidId"));

        // Sent as a sticky broadcast so that registerReceiver(null, ...) in getBatteryStatusInfo
        // returns it; level 30 of scale 200 makes 15 percent.
        game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        JSONObject battery = new JSONObject(JavaFun.getBatteryStatusInfo());
        assertEquals(15, battery.getInt("level"));
        assertTrue(battery.getBoolean("isCharging"));

        shadowOf(game.getSystemService(TelephonyManager.class)).setSimCountryIso("br");
        assertEquals("br", JavaFun.simCountry());
    }

    private void connect(NetworkInfo network) {
        // Sets the active network first and then broadcasts, so WifiReceiver recomputes wifiSpeed;
        // idling the looper makes onReceive run before the assertions.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type) {
        // Builds a connected, available network of the given type.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
    }

    @Test
    public void networkStateAndWifiSpeed() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setLinkSpeed(72);
        // The 72 Mbps link speed should be reported only while the active network is Wi-Fi.
        shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);

        connect(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(1, JavaFun.getNetWorkState());
        assertEquals(72, JavaFun.getWifiSpeed());

        // Switching to mobile data resets the stored speed to 0.
        connect(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(2, JavaFun.getNetWorkState());
        assertEquals(0, JavaFun.getWifiSpeed());

        // A null active network gives state 0.
        connect(null);
        assertEquals(0, JavaFun.getNetWorkState());
    }

    @Test
    public void orientationAndClipboard() {
        JavaFun.changeOrientationH(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        JavaFun.changeOrientationH(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        // With nothing copied yet, the result is an empty string, not null.
        assertEquals("", JavaFun.getClipBoardString());
        // Through JavaFun, the setter reports true.
        assertTrue(JavaFun.setClipBoardString("code 42"));
        assertEquals("code 42", JavaFun.getClipBoardString());
    }

    private Intent nextSend(String app) {
        Intent sent = shadowOf(game).getNextStartedActivity();
        // For the chooser, the real send intent sits inside EXTRA_INTENT and is unwrapped before
        // the shared checks.
        if (app == null) {
            assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
            sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // A null app means the send intent must carry no package.
        assertEquals(app, sent.getPackage());
        return sent;
    }

    @Test
    public void shareSendsTheTextToTheChosenApp() {
        // Each JavaFun share method must end in its matching package, or in the chooser for
        // shareAndroid.
        JavaFun.shareWhatsApp("w");
        assertEquals("w", nextSend("com.whatsapp").getStringExtra(Intent.EXTRA_TEXT));
        JavaFun.shareTelegram("t");
        assertEquals("t", nextSend("org.telegram.messenger").getStringExtra(Intent.EXTRA_TEXT));
        JavaFun.shareAndroid("a");
        assertEquals("a", nextSend(null).getStringExtra(Intent.EXTRA_TEXT));
        JavaFun.facebookShare("https://f.example/");
        assertEquals("https://f.example/", nextSend("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookLoginSendsTheAccountOrEmptyOnCancel() {
        JavaFun.loginFacebook();
        // The first login runs with no current token and the second with token tok for user 42;
        // the expected emits follow that order.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "42"));
        JavaFun.loginFacebook();
        AccessToken.setCurrentAccessToken(null);

        // The account JSON arrives double-quoted with escaped inner quotes, just as
        // JSONObject.quote produces it.
        assertEquals(List.of("cc.game.emit('loginFacebook', '')",
                "cc.game.emit('loginFacebook', \"{\\\"userId\\\":\\\"42\\\",\\\"token\\\":\\\"tok\\\"}\")"),
                logs("Cocos2dxJavascriptJavaBridge"));
        // LoginManager's log must show that only public_profile was requested.
        assertTrue(logs("LoginManager").get(0).contains("[public_profile]"));
    }

    @Test
    public void customServiceGetsLanguageUserAndCompany() {
        // The language, the user from the valid JSON and the company passed to
        // showCustomServiceByInfo all end up in one log line; the invalid JSON leaves the earlier
        // user in place.
        JavaFun.updateLanguage("pt");
        JavaFun.updateUserInfo("{\"userId\":\"7\",\"userName\":\"Ana\"}");
        JavaFun.updateUserInfo("not json");
        JavaFun.showCustomServiceByInfo("c9");
        // After the reset the user fields read null, while the company c9 and the language pt
        // remain.
        JavaFun.resetUserInfo();
        JavaFun.showCustomService();

        assertEquals(List.of("show c9 to user 7 (Ana), language pt", "show c9 to user null (null), language pt"),
                logs("AIHelpSupport"));
        // The bad JSON is the first thing NativeBridge logs in this test.
        assertTrue(logs("NativeBridge").get(0).contains("bad json"));
    }

    @Test
    public void unZipExtractsWithProgressThenCompletes() throws Exception {
        File zip = folder.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only file entries are written, with no directory entry for a, so the extraction must
            // create that folder itself.
            out.putNextEntry(new ZipEntry("a/one.txt"));
            out.write("1".getBytes());
            out.putNextEntry(new ZipEntry("two.txt"));
            out.write("22".getBytes());
        }
        File target = new File(folder.getRoot(), "out");
        JavaFun.unZipPack(zip.getPath(), target.getPath());
        // A second extraction of a missing file runs at the same time; it must only log and add no
        // emits.
        JavaFun.unZipPack(new File(folder.getRoot(), "missing.zip").getPath(), target.getPath());
        // Waits for the three emits from the good archive and the error log from the missing one.
        waitFor(() -> logs("Cocos2dxJavascriptJavaBridge").size() == 3 && !logs("NativeBridge").isEmpty());

        // Two entries give progress 50 and then 100, followed by completion with no argument.
        assertEquals(List.of("cc.game.emit('unZipProgress', 50)", "cc.game.emit('unZipProgress', 100)",
                "cc.game.emit('unZipComplete')"), logs("Cocos2dxJavascriptJavaBridge"));
        assertEquals("1", Files.readString(new File(target, "a/one.txt").toPath()));
        assertEquals("22", Files.readString(new File(target, "two.txt").toPath()));
        assertTrue(logs("NativeBridge").get(0).contains("missing.zip"));
    }

    @Test
    public void desAndAesUseTheKeysFirstBytesAndFailEmpty() {
        // Only the first 8 key bytes count, so decrypting with a key that differs only after them
        // still works.
        String des = JavaFun.makeScore("score 100", "key12345extra");
        assertEquals("lFpPI4WIhty3DNROuRgGGA==", des);
        assertEquals("score 100", JavaFun.makeSingle(des, "key12345other"));
        // A wrong key makes decryption fail, which shows up as an empty string.
        assertEquals("", JavaFun.makeSingle(des, "wrongkey"));

        // AES uses the first 16 bytes, so the trailing XYZ is ignored.
        String aes = JavaFun.makeOut("card", "0123456789abcdefXYZ");
        assertEquals("aWNKnPHx277J3cpmHV1/CQ==", aes);
        assertEquals("card", JavaFun.cardScore(aes, "0123456789abcdef"));
        // Input that is not Base64 also gives an empty string, and each failure leaves a log line.
        assertEquals("", JavaFun.cardScore("not base64!", "0123456789abcdef"));
        assertFalse(logs("NativeBridge").isEmpty());
    }
}
