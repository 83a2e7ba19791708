/*
 * Robolectric tests for WebActivity, started after the game activity so the bridge has an activity
 * to work on. They locate the web view, spinner, menu panel and floating button by position in the
 * root layout. They check page loading, toggling the menu with a tap, dragging that keeps the
 * button on screen, the close and recharge actions, and how the back key is handled.
 */
package com.pelnetec.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String URL = "https://example.com/";
    private WebActivity web;
    private ViewGroup root;
    private WebView webView;
    private View spinner, panel, button;

    @Before
    public void open() {
        // The game activity launches first so SDKWrapper holds an activity for any bridge call the
        // page makes.
        Robolectric.buildActivity(AppActivity.class).setup();
        web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", URL)).setup().get();
        // Every test depends on this child order: web view, spinner, panel, button.
        root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(0);
        spinner = root.getChildAt(1);
        panel = root.getChildAt(2);
        button = root.getChildAt(3);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, float y) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Advances the main looper by 250 ms after each touch, so work the button posts with a
        // delay of up to that long has run.
        idle(250);
    }

    private void tap() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // A 2-pixel shift between down and up must still count as a tap, not a drag.
        touch(MotionEvent.ACTION_UP, 52, 52);
    }

    private static FrameLayout.LayoutParams place(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void loadsTheUrlWithASpinnerWhileLoading() {
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        client.onPageFinished(webView, URL);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void tapTogglesTheMenuAndDragKeepsTheButtonOnScreen() {
        tap();
        assertEquals(View.VISIBLE, panel.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Drags far below the screen. The button must be clamped to a left margin of 40 and a top
        // margin equal to the root height minus 160 minus 30.
        touch(MotionEvent.ACTION_MOVE, 60, 5000);
        touch(MotionEvent.ACTION_UP, 60, 5000);
        assertEquals(40, place(button).leftMargin);
        assertEquals(root.getHeight() - 160 - 30, place(button).topMargin);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(40, place(panel).leftMargin);
        // The panel follows the button: same left margin, 170 below the button's top.
        assertEquals(place(button).topMargin + 170, place(panel).topMargin);

        // A second tap hides the panel again.
        tap();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void closeFinishes() {
        ((ViewGroup) panel).getChildAt(0).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * The panel's second child is recharge. The page closes at once, and the game hears about it
     * only after a delay.
     */
    @Test
    public void rechargeFinishesThenShowsTheGamesRecharge() {
        ((ViewGroup) panel).getChildAt(1).performClick();
        assertTrue(web.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").isEmpty());
        // 300 ms of looper time lets the delayed showRecharge emit run.
        idle(300);
        assertEquals("cc.game.emit('showRecharge')",
                ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
    }

    @Test
    public void backClosesTheMenuThenGoesBackThenLeaves() {
        // Two history entries give the web view one step to go back.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory(URL + "next");
        tap();
        // While the panel is open, back only closes it and does not navigate.
        web.onBackPressed();
        idle(250);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        web.onBackPressed();
        // With the panel closed and history available, back navigates the web view and keeps the
        // activity open.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(web.isFinishing());

        // The third back is expected to finish the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
