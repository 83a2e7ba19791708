/*
 * Shows a single web page full screen, loading the URL from the starting Intent's url extra into a
 * WebView built in code, with a spinning loading icon and a draggable floating button on top.
 * onCreate builds everything in a fixed order (the WebView settings, then the spinner, the button
 * and the panel) and stacks them in one FrameLayout. A touch on the button that never moves more
 * than 5 px on either axis toggles a two-item panel placed 10 px below it. One item finishes the
 * activity; the other finishes it and shortly after emits a showRecharge event into the Cocos
 * JavaScript engine. The menuOpen flag is shared by the drag handler, back handling and the
 * outside-touch check in dispatchTouchEvent, which keeps the panel in step with the button.
 */
package com.pelnetec.pg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kocoq.now.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WebActivity extends Activity {
    /**
     * Created in onCreate before any other view; protected so subclasses can reach it.
     */
    protected WebView webView;
    private ImageView loadingView, menuButton, closeButton, rechargeButton;
    private LinearLayout menuPanel;
    private FrameLayout rootLayout;
    private RotateAnimation spinAnimation;
    /**
     * Sizes are raw pixels, not density-scaled: the button and each panel item are 160 by 160, and
     * the button is kept 30 pixels from the root's edges.
     */
    private int buttonSize = 160;
    private int margin = 30;
    /**
     * isDragging separates a drag from a tap within one gesture; menuOpen is the logical panel
     * state and flips at once, before any open or close animation finishes.
     */
    private boolean isDragging = false,menuOpen = false;
    /**
     * Last applied raw touch position; drag deltas are measured from here, not from the down
     * point.
     */
    private float lastTouchX, lastTouchY;
    private int downX, downY;

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {

        // 启用JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // 不允许文件URL跨域访问
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

        // 滚动条覆盖在内容内侧
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // 启用DOM存储
        webView.getSettings().setDomStorageEnabled(true);

        // 设置视口宽度以适应内容
        webView.getSettings().setUseWideViewPort(true);

        // 加载到视口
        webView.getSettings().setLoadWithOverviewMode(true);

        // 启用缩放
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDisplayZoomControls(true);

        // 启用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置允许文件访问
        webView.getSettings().setAllowFileAccess(true);

        // 允许内容访问
        webView.getSettings().setAllowContentAccess(true);

        // 允许JavaScript打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // 自动加载图片
        webView.getSettings().setLoadsImagesAutomatically(true);

        // 设置默认文本编码
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // 不允许文件URL中的脚本访问其他文件
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        // 设置数据库存储
        webView.getSettings().setDatabaseEnabled(true);

        // 设置允许媒体播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // 设置Cookie管理
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call takes the instance itself.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // 设置WebViewClient来处理页面加载事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Fires for each navigation, including redirects, so the spinner can reappear
                // while the page is already in use.
                super.onPageStarted(view, url, favicon);
                // 页面开始加载时显示加载动画
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hideLoading();
            }
        });

        // 设置WebChromeClient来处理更复杂的页面事件
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress can report 100 more than once; repeated hideLoading calls are harmless
                // because it only clears and hides.
                if (newProgress >= 100) {
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    }, 100);
                }
            }
        });
    }

    private void showLoading() {
        // Needs both the view and the animation, so a page event before createLoadingView is a
        // no-op.
        if (loadingView != null && spinAnimation != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(spinAnimation);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The flag changes now, but the panel stays visible during the 200 ms fade and shrink and is
     * set GONE only in the end action.
     */
    private void closeMenu() {
        menuOpen = false;
        menuPanel.animate().alpha(0).scaleY(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                menuPanel.setVisibility(View.GONE);
            }
        }).start();
    }

    private final int menuIcon = R.drawable.menu, closeIcon = R.drawable.close, addIcon = R.drawable.add;
    @SuppressLint("ClickableViewAccessibility")
    private void createMenuButton() {
        menuButton = new ImageView(this);
        menuButton.setBackgroundColor(Color.argb(200, 255, 0, 0)); // 半透明红色背景
        menuButton.setImageResource(menuIcon); // 菜单图标
        menuButton.setBackground(getResources().getDrawable(android.R.drawable.alert_dark_frame)); // 覆盖上面的背景色
        menuButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        menuButton.setElevation(10); // 设置阴影效果

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        params.setMargins(margin, margin, 0, 0); // 左上角位置
        menuButton.setLayoutParams(params);

        menuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates are used because the button itself moves under the
                // finger, which would skew view-relative coordinates.
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = x;
                        lastTouchY = y;
                        isDragging = false;
                        downX = (int) x;
                        downY = (int) y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;
                        // lastTouch is only advanced once the 5 px threshold is passed, so slow
                        // movement accumulates until it exceeds 5 px and then moves the button in
                        // one step.
                        if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {  // 移动超过阈值才视为拖动
                            isDragging = true;
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuButton.getLayoutParams();
                            int newLeft = (int) (params.leftMargin + dx);
                            int newTop = (int) (params.topMargin + dy);

                            // 限制在屏幕范围内
                            int maxX = rootLayout.getWidth() - buttonSize - margin;
                            int maxY = rootLayout.getHeight() - buttonSize - margin;
                            // Clamp example: with a 1080-wide root, maxX is 1080 - 160 - 30 = 890,
                            // so a newLeft of 950 becomes 890 and one of -20 becomes 30.
                            newLeft = Math.max(margin, Math.min(newLeft, maxX));
                            newTop = Math.max(margin, Math.min(newTop, maxY));

                            params.leftMargin = newLeft;
                            params.topMargin = newTop;
                            menuButton.setLayoutParams(params);

                            // 同步更新菜单位置（如果菜单打开）
                            if (menuOpen) {
                                // Keeps the open panel 10 px below the dragged button, the same
                                // offset that openMenu and createMenuPanel use.
                                FrameLayout.LayoutParams menuParams =
                                        (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
                                menuParams.leftMargin = newLeft;
                                menuParams.topMargin = newTop + buttonSize + 10;
                                menuPanel.setLayoutParams(menuParams);
                            }

                            lastTouchX = x;
                            lastTouchY = y;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a gesture with no move past the threshold counts as a tap and
                        // toggles the panel.
                        if (!isDragging) {
                            toggleMenu();
                        }
                        isDragging = false;
                        break;
                }
                // Consuming every event keeps the gesture from reaching the page beneath, and it
                // means no click listener is needed.
                return true;
            }
        });
    }

    private void createLoadingView() {
        loadingView = new ImageView(this);
        loadingView.setImageResource(android.R.drawable.ic_popup_sync);
        loadingView.setColorFilter(Color.BLACK);
        // A 120 px square, centred in the root by the gravity set on the same params.
        loadingView.setLayoutParams(new FrameLayout.LayoutParams(120, 120));
        ((FrameLayout.LayoutParams) loadingView.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

        // Turns about its own centre once per second, linear and endless, until hideLoading clears
        // it.
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setInterpolator(new LinearInterpolator());
        loadingView.setVisibility(View.GONE);//初始时隐藏加载动画
    }


    /**
     * Builds a square item of buttonSize; the layout params set here are replaced by the ones
     * passed to addView in createMenuPanel.
     */
    private ImageView createMenuItem(int iconRes, int bgColor) {
        ImageView item = new ImageView(this);
        item.setBackgroundColor(bgColor);
        item.setImageResource(iconRes);
        item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        item.setBackground(getResources().getDrawable(android.R.drawable.alert_dark_frame)); // 使用系统背景
        item.setElevation(8); // 设置阴影效果
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        item.setLayoutParams(params);
        return item;
    }

    private void createMenuPanel() {
        menuPanel = new LinearLayout(this);
        menuPanel.setOrientation(LinearLayout.VERTICAL);
        menuPanel.setBackgroundColor(Color.TRANSPARENT); // 完全透明背景
        menuPanel.setPadding(5, 5, 5, 5);

        // Width matches the button; height wraps the two items, the 10 px gap and the 5 px
        // padding, so 5 + 160 + 10 + 160 + 5 = 340 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin + buttonSize + 10, 0, 0); // 菜单面板位置
        menuPanel.setLayoutParams(params);
        menuPanel.setVisibility(View.GONE);

        // 创建菜单按钮
        closeButton = createMenuItem(closeIcon, Color.argb(200, 255, 0, 0)); // 红色背景
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rechargeButton = createMenuItem(addIcon, Color.argb(200, 0, 255, 0)); // 绿色背景
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the SDKWrapper context is an AppActivity; the cast throws
                // ClassCastException otherwise.
                final AppActivity appActivity = (AppActivity) SDKWrapper.getInstance().getContext();
                Handler handler = new Handler(Looper.getMainLooper());
                // Posted on the main looper with a 300 ms delay, and finish is called right after,
                // so the event fires once this activity is already closing; the runnable holds
                // appActivity, not this activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       // Script evaluation is handed to the Cocos GL thread, where the JavaScript
                       // engine runs.
                       appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit('showRecharge')");
                            }
                        });
                    }
                }, 300);
                finish();
            }
        });

        // 添加按钮到菜单
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        // Gap between the two items; rechargeButton gets plain params with no margin.
        closeParams.bottomMargin = 10;
        menuPanel.addView(closeButton, closeParams);

        menuPanel.addView(rechargeButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included: a view at
     * (30, 30) of size 160 contains x = 190 but not 191.
     */
    private boolean isTouchInside(MotionEvent ev, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        return x >= location[0] && x <= (location[0] + view.getWidth()) &&
                y >= location[1] && y <= (location[1] + view.getHeight());
    }

    private void toggleMenu() {
        if (menuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Moves the panel under the button's current margins before showing it, since the button may
     * have been dragged while the panel was closed. Alpha and scaleY restart from 0 so every open
     * animates in fully.
     */
    private void openMenu() {
        menuOpen = true;
        FrameLayout.LayoutParams buttonParams = (FrameLayout.LayoutParams) menuButton.getLayoutParams();
        FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
        menuParams.leftMargin = buttonParams.leftMargin;
        menuParams.topMargin = buttonParams.topMargin + buttonSize + 10; // 按钮下方
        menuPanel.setLayoutParams(menuParams);

        menuPanel.setVisibility(View.VISIBLE);
        menuPanel.setAlpha(0);
        menuPanel.setScaleY(0);
        menuPanel.animate().alpha(1).scaleY(1).setDuration(200).start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes an open panel first, then steps back through page history, and only then
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (menuOpen){
            closeMenu();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestWindowFeature has to run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        rootLayout = new FrameLayout(this);//创建根布局
        webView = new WebView(this);//创建WebView
        configureWebView();//配置WebView
        createLoadingView();//创建加载动画
        createMenuButton();//创建菜单按钮
        createMenuPanel();//创建菜单面板
        //添加视图到根布局
        rootLayout.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The order of these adds sets drawing order: page, spinner, panel, then the button on top
        // of all.
        rootLayout.addView(loadingView);
        rootLayout.addView(menuPanel);
        rootLayout.addView(menuButton);
        setContentView(rootLayout);

        Intent intent = getIntent();
        // The page comes only from the url extra of the starting Intent.
        String url = intent.getStringExtra("url");

        // 加载URL
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Releases the WebView's resources; the hideLoading call after it only clears the
        // spinner's animation.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        hideLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwards pause and resume to the WebView so it stops and restarts its own processing
            // along with the activity.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Sees every touch before the page or the menu views take it, closing the menu when it
        // falls outside both.
        if (menuOpen && event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isTouchInside(event, menuButton) && !isTouchInside(event, menuPanel)) {
                closeMenu();
            }
        }
        // The touch is always passed on, so a tap outside the panel both closes it and reaches the
        // page.
        return super.dispatchTouchEvent(event);
    }
}
