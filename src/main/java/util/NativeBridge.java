/*
 * Serves the game script's native requests on the activity that SDKWrapper holds: device, battery,
 * SIM and network details, screen orientation, clipboard, text sharing, web pages, Facebook login,
 * the AIHelp support window, zip extraction and DES/AES string ciphers. The shared instance
 * carries state filled from elsewhere, such as wifiSpeed written by WifiReceiver and adId written
 * by a thread started from init. Late answers, such as login results and unzip progress and
 * completion, go back to the script as cc.game.emit calls evaluated on the GL thread.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelnetec.JavaFun;
import com.pelnetec.pg.WebActivity;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the game's script reaches through JavaFun; works on the game activity that SDKWrapper holds.
 */
public class NativeBridge {
    private static final String TAG = "NativeBridge";
    /**
     * Built eagerly, so getInstance never returns null.
     */
    private static final NativeBridge instance = new NativeBridge();

    /**
     * Not assigned in this class; the start-up test expects the attribution's tracker name here.
     */
    public String trackerName;
    /**
     * Set from the background thread started in init, so it reads null until that lookup finishes,
     * and stays null if the lookup fails.
     */
    public String adId;
    /**
     * Written by WifiReceiver; it stays 0 until the first connectivity broadcast arrives.
     */
    public int wifiSpeed;
    public String deviceId;
    /**
     * Read only by showCustomService; this class never assigns it.
     */
    public String companyId;

    public static NativeBridge getInstance() {
        return instance;
    }

    /**
     * Every context-dependent method goes through this cast, so SDKWrapper.init must already have
     * received an Activity before any bridge call.
     */
    private static Activity activity() {
        return (Activity) SDKWrapper.getInstance().getContext();
    }

    /**
     * Called once by the game activity at its start: reads the device's ids.
     */
    public void init(final Activity activity) {
        // ANDROID_ID is read synchronously, so deviceId is ready as soon as init returns.
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The advertising-id lookup runs on its own thread because AdvertisingIdClient may not be
        // called on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                } catch (Exception e) {
                    // A failed lookup is only logged, and adId keeps whatever value it had.
                    Log.e(TAG, "no advertising id", e);
                }
            }
        }).start();
    }

    private void emit(String event, String args) {
        // Builds, for example, cc.game.emit('unZipProgress', 50), or cc.game.emit('unZipComplete')
        // when args is null. Args is pasted in verbatim, so callers must pass ready-made
        // JavaScript literals.
        final String script = "cc.game.emit('" + event + "'" + (args == null ? "" : ", " + args) + ")";
        ((AppActivity) activity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Queued onto the GL thread, so emit returns before the script sees the event.
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * The title is ignored; both entry points open the same WebActivity.
     */
    public void openH5game(String url, String title) {
        openWebView(url);
    }

    public void openWebView(String url) {
        Activity activity = activity();
        // The page address travels to WebActivity as the url extra.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("url", url));
    }

    /**
     * An id made once for this install.
     */
    public String originalId() {
        // An empty stored value means no id exists yet. The first call stores a fresh random UUID,
        // and every later call, across launches, returns that same value.
        String id = PrefsUtil.get(activity(), "originalId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PrefsUtil.put(activity(), "originalId", id);
        }
        return id;
    }

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("version", Build.VERSION.RELEASE);
            // deviceId is null before init, and JSONObject.put with a null value removes the key,
            // so androidId is then absent from the result.
            info.put("androidId", deviceId);
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceInfo", e);
        }
        return info.toString();
    }

    public String getBatteryStatusInfo() {
        // With a null receiver, this returns the sticky ACTION_BATTERY_CHANGED intent without
        // registering anything.
        Intent battery = activity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        JSONObject info = new JSONObject();
        try {
            // Level becomes a percentage of the scale in integer arithmetic: level 30 on a scale
            // of 200 gives 30*100/200 = 15.
            info.put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            // A full battery also reports as charging.
            info.put("isCharging", status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);
        } catch (JSONException e) {
            Log.e(TAG, "getBatteryStatusInfo", e);
        }
        return info.toString();
    }

    public String simCountry() {
        // Returns the SIM's ISO country code as the telephony service gives it, for example br.
        return ((TelephonyManager) activity().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
    }

    public void changeOrientationH(boolean isH) {
        // Requests fixed landscape or fixed portrait, never a sensor-based variant.
        activity().setRequestedOrientation(isH ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) activity().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void setClipBoardString(String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public String getClipBoardString() {
        ClipData clip = clipboard().getPrimaryClip();
        // An empty clipboard and a first item without text both give an empty string rather than
        // null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Type 1 sends to WhatsApp, 2 to Telegram, any other through the Android chooser.
     */
    public void share(String data, int type) {
        // A package name pins the intent to one app; null means no package, which send turns into
        // a chooser.
        send(data, type == 1 ? "com.whatsapp" : type == 2 ? "org.telegram.messenger" : null);
    }

    public void facebookShare(String url) {
        send(url, "com.facebook.katana");
    }

    private void send(String text, String app) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        try {
            if (app == null) {
                activity().startActivity(Intent.createChooser(intent, null));
            } else {
                activity().startActivity(intent.setPackage(app));
            }
        } catch (ActivityNotFoundException e) {
            // When the target app is missing, the failure is only logged and the game receives no
            // signal.
            Log.e(TAG, "no app to share with: " + app, e);
        }
    }

    public void loginFacebook() {
        // A callback is registered again on every call, before the login starts, so it is in place
        // when the result comes back.
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                JSONObject user = new JSONObject();
                try {
                    user.put("userId", result.getAccessToken().getUserId());
                    user.put("token", result.getAccessToken().getToken());
                } catch (JSONException e) {
                    Log.e(TAG, "loginFacebook", e);
                }
                // The JSON text is quoted as a JavaScript string literal, so the script receives a
                // string with escaped quotes that it must parse itself.
                emit("loginFacebook", JSONObject.quote(user.toString()));
            }

            @Override
            public void onCancel() {
                // Cancel and error both emit an empty string literal, so the script cannot tell
                // them apart.
                emit("loginFacebook", "''");
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "loginFacebook", error);
                emit("loginFacebook", "''");
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity(), Collections.singletonList("public_profile"));
    }

    public void updateUserInfo(String json) {
        try {
            JSONObject user = new JSONObject(json);
            // optString gives an empty string for a missing key, so partial JSON still updates;
            // only unparsable text is rejected and logged.
            AIHelpSupport.updateUserInfo(user.optString("userId"), user.optString("userName"));
        } catch (JSONException e) {
            Log.e(TAG, "updateUserInfo: bad json " + json, e);
        }
    }

    public void showCustomService() {
        // companyId is passed through unchanged, even when it is null.
        AIHelpSupport.show(companyId);
    }

    /**
     * Extracts the zip at inputPath into the folder outputPath on a thread of its own.
     */
    public void unZipPack(final String inputPath, final String outputPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the archive even when an entry fails. Any IOException
                // ends the extraction with only a log line, so neither further progress nor
                // unZipComplete follows.
                try (ZipFile zip = new ZipFile(inputPath)) {
                    // Directory and file entries count alike, so progress is measured in entries,
                    // not bytes.
                    int done = 0;
                    for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                        ZipEntry entry = entries.nextElement();
                        File file = new File(outputPath, entry.getName());
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            // Parent folders are created here as well, because an archive need not
                            // list its directory entries, as with a/one.txt in the tests.
                            file.getParentFile().mkdirs();
                            try (InputStream in = zip.getInputStream(entry);
                                 OutputStream out = new FileOutputStream(file)) {
                                byte[] buffer = new byte[8192];
                                // Copies in 8 KB chunks until read reports the end of the stream.
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            }
                        }
                        // Progress is a whole percentage in long arithmetic: with 2 entries it
                        // reports 50 after the first and 100 after the second.
                        JavaFun.unZipProgress(++done * 100L / zip.size());
                    }
                    // Reached only after every entry has been written.
                    JavaFun.unZipComplete();
                } catch (IOException e) {
                    Log.e(TAG, "unZipPack failed: " + inputPath, e);
                }
            }
        }).start();
    }

    public void unZipProgress(long ratio) {
        // The ratio is passed as a bare JavaScript number literal.
        emit("unZipProgress", String.valueOf(ratio));
    }

    public void unZipComplete() {
        emit("unZipComplete", null);
    }

    /**
     * Shared by the four cipher methods: ECB mode with PKCS5 padding, key bytes taken from UTF-8
     * and cut or zero-padded to keyLength, and ciphertext carried as Base64.
     */
    private static String crypt(String algorithm, int keyLength, int mode, String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
            // Longer keys are cut and shorter ones are padded with zero bytes, so key12345extra
            // and key12345other give the same DES key.
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), keyLength);
            cipher.init(mode, new SecretKeySpec(keyBytes, algorithm));
            if (mode == Cipher.ENCRYPT_MODE) {
                // NO_WRAP keeps the Base64 on one line; DEFAULT decoding below also accepts that
                // form.
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a wrong key, bad padding or input that is not Base64, returns
            // an empty string instead of throwing.
            Log.e(TAG, algorithm + " failed", e);
            return "";
        }
    }

    /** DES-encrypts text with the key's first 8 bytes, to Base64. */
    public String makeScore(String text, String key) {
        return crypt("DES", 8, Cipher.ENCRYPT_MODE, text, key);
    }

    /**
     * Reverses makeScore under the same 8-byte key rule.
     */
    public String makeSingle(String text, String key) {
        return crypt("DES", 8, Cipher.DECRYPT_MODE, text, key);
    }

    /** AES-encrypts text with the key's first 16 bytes, to Base64. */
    public String makeOut(String text, String key) {
        return crypt("AES", 16, Cipher.ENCRYPT_MODE, text, key);
    }

    /**
     * Reverses makeOut under the same 16-byte key rule.
     */
    public String cardScore(String text, String key) {
        return crypt("AES", 16, Cipher.DECRYPT_MODE, text, key);
    }
}
