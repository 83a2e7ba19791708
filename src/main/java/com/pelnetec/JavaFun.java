/*
 * Static entry points with no state of their own; each forwards to the NativeBridge singleton, the
 * AIHelp SDK, preferences through Application.instance, or AppActivity's static network receiver.
 * Results are therefore only as current as those objects. Getters such as getAdId, getWifiSpeed
 * and getDeviceId return NativeBridge fields directly, so they give whatever was last stored
 * there, possibly null or 0.
 */
package com.pelnetec;

import android.annotation.SuppressLint;
import android.util.Log;

import util.NativeBridge;
import util.PrefsUtil;

import net.aihelp.init.AIHelpSupport;

import org.cocos2dx.javascript.AppActivity;

public class JavaFun {

    public static void eventFaceBook(String param) {
    	// Only logs; String.valueOf turns a null argument into the text null.
    	Log.e("eventFaceBook======", String.valueOf(param));
    }

    public static void openH5game(String url,String title) {
        Log.i("JavaFun", "openH5game " + url + " " +title);
        NativeBridge.getInstance().openH5game(url,title);
    }


    public static void openWebView(String webUrl) {
        NativeBridge.getInstance().openWebView(webUrl);
    }

    public static String originalId() {
        return NativeBridge.getInstance().originalId();
    }

    public static String getBatteryStatusInfo() {
        return NativeBridge.getInstance().getBatteryStatusInfo();
    }

    public static String getAdId() {
        return NativeBridge.getInstance().adId;
    }

    public static String conversionData() {
        // Empty string until Application's attribution listener has written JSON under this key.
        return PrefsUtil.get(Application.instance, "conversionData", "");
    }

    public static int getWifiSpeed() {
        return NativeBridge.getInstance().wifiSpeed;
    }

    public static int getNetWorkState() {
        // Relies on AppActivity having assigned its static wifiReceiver before this is called.
        return AppActivity.wifiReceiver.getNetworkState();
    }

    public static void changeOrientationH(boolean isH) {
        NativeBridge.getInstance().changeOrientationH(isH);
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceInfo(){
        return NativeBridge.getInstance().getDeviceInfo();
    }

    public static String getDeviceId(){
        return NativeBridge.getInstance().deviceId;
    }

    public static void facebookShare(String url) {
        NativeBridge.getInstance().facebookShare(url);
    }

    public static String getClipBoardString() {
        return NativeBridge.getInstance().getClipBoardString();
    }

    public static boolean setClipBoardString(String text) {
        // Returns true whatever the bridge call does, so the result carries no success
        // information.
        NativeBridge.getInstance().setClipBoardString(text);
        return true;
    }

    public static void loginFacebook() {
        NativeBridge.getInstance().loginFacebook();
    }

    public static void shareAndroid(String shareData) {
        // Share targets are coded as 3 here, 1 in shareWhatsApp and 2 in shareTelegram; shareApp
        // passes any code through unchanged.
        NativeBridge.getInstance().share(shareData, 3);
    }

    public static void shareWhatsApp(String shareData) {
        NativeBridge.getInstance().share(shareData, 1);
    }

    public static void shareTelegram(String shareData) {
        NativeBridge.getInstance().share(shareData, 2);
    }

    public static void updateLanguage(String language) {
        //updateSDKLanguage
        AIHelpSupport.updateSDKLanguage(language);
    }

    public static void showCustomService(){
        NativeBridge.getInstance().showCustomService();
    }

    public static void showCustomServiceByInfo(String companyId){
        // A null or empty id keeps the companyId already on the bridge, so the service opens with
        // the previous value.
        if(companyId != null && !companyId.isEmpty()){
            NativeBridge.getInstance().companyId = companyId;
        }
        NativeBridge.getInstance().showCustomService();
    }

    /**
     * Does nothing; callers get an immediate return.
     */
    public static void removeSplashImage(){
    }

    //解压
    public static void unZipPack(String inputPath, String outputPath){
        NativeBridge.getInstance().unZipPack(inputPath, outputPath);
    }

    //解压进度
    public static void unZipProgress(long ratio){
        NativeBridge.getInstance().unZipProgress(ratio);
    }

    public static void resetUserInfo(){
        //resetUserInfo
        AIHelpSupport.resetUserInfo();
    }

    public static void updateUserInfo(String json){

        NativeBridge.getInstance().updateUserInfo(json);
    }

    public static void shareApp(String shareData, int type) {
        NativeBridge.getInstance().share(shareData, type);
    }


    public static String simCountry(){
        return NativeBridge.getInstance().simCountry();
    }

    /**
     * This method, makeSingle, makeOut and cardScore hand text and key straight to NativeBridge
     * and return its result unchanged.
     */
    public static String makeScore(String text, String key){
        return NativeBridge.getInstance().makeScore(text, key);
    }

    public static String makeSingle(String text, String key){
        return NativeBridge.getInstance().makeSingle(text, key);
    }

    public static void unZipComplete(){
        NativeBridge.getInstance().unZipComplete();
    }

    public static String makeOut(String text, String key){
        return NativeBridge.getInstance().makeOut(text, key);
    }

    public static String cardScore(String text, String key){
        return NativeBridge.getInstance().cardScore(text, key);
    }

}
