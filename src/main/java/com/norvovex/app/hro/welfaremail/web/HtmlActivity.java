/*
 * Shows the page whose address arrives in the Intent extra "URI" inside a WebView on a
 * BaseActivity screen. initValue finds the WebView, initWidget sets up the title-bar buttons,
 * WebView settings and clients, initData reads the address, and updateviews loads it. So initValue
 * must run before initWidget and updateviews, and initData before updateviews. The extra "flg" is
 * read into a shared field. When it equals "productdetail", the title bar shows one close button
 * and page titles are hidden. The left button and the hardware back key both step back through
 * WebView history before leaving the screen.
 */
package com.norvovex.app.hro.welfaremail.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvovex.app.common.BaseActivity;
import com.norvovex.app.hro.R;
import com.norvovex.app.utils.ohs.EmptyUtils;

/**
 * 本类用户打开Webview工作
 *
 */
public class HtmlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Web显示的地址
     */
    protected String mUri;

    /**
     * 页面类型标识
     */
    protected String flg;

    /**
     * Web内容显示区域
     */
    private WebView mWvContent;

    /**
     * 初始化一个新实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Every lifecycle step here catches its exceptions and saves them through
        // saveCrashInfoToSdCard instead of rethrowing, so a failure leaves the screen partly built
        // rather than crashing it.
        try {
            super.onCreate(savedInstanceState);
            setContent(R.layout.base_html_activity_layout);
            // The title starts as the empty_text resource; onReceivedTitle replaces it once the
            // page reports a title.
            setTitle(R.string.empty_text);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }

    }

    /**
     * Activity重新加载时调用此方法
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Activity销毁时调用此方法
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 初始化变量
     */
    @Override
    public void initValue() {

        try {
            // mWvContent must be assigned here, because initWidget, updateviews and onKeyDown all
            // dereference it.
            super.initValue();
            // 初始化控件
            mWvContent = hro.getWebView(R.id.wv_content);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Set the control of the processing event
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWidget() {
        try {
            super.initWidget();
            // If the Intent carries no extras, getExtras() returns null and the call throws. The
            // catch at the end of the method then skips every WebView setting and client below.
            flg = ((Activity) context).getIntent().getExtras().getString("flg");
            // The "productdetail" page gets a single button labelled close that still steps back
            // through history first. Every other value of flg, null included, gets a back button
            // that does the same and a separate close button.
            if ("productdetail".equals(flg)) {
                setLeft(R.string.close_text, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 无论何时点击“关闭”按钮，都判断是否能后退，如果能则后退页面，如果不能则关闭画面
                        if (mWvContent.canGoBack()) {//进行后退的判断

                        	mWvContent.goBack();//返回前一个页面

                        } else {

                            back();

                        }
                    }
                });
            } else {
                // Here both buttons are passed in one call. The second listener skips the history
                // check and leaves the screen at once.
                setLeft(R.string.back, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mWvContent.canGoBack()) {//进行后退的判断

                        	mWvContent.goBack();//返回前一个页面

                        } else {

                            back();

                        }
                    }
                }, R.string.close_text, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        back();

                    }
                });
            }

            WebSettings webViewSettings = mWvContent.getSettings();
            webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // The default agent string gets "android" appended directly, with no space, so pages
            // can tell requests come from this client.
            webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + "android");// 设置客户端识别标识

            // JavaScript is needed by the pages shown here, and the lint warning is suppressed on
            // the method for that reason.
            webViewSettings.setJavaScriptEnabled(true);// 是否允许执行js
            webViewSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);// 设置是否支持plugin
            // All three file-access switches are off, so file: URLs and script running from them
            // cannot read local files.
            webViewSettings.setAllowFileAccess(false);// 是否允许访问文件
            webViewSettings.setAllowFileAccessFromFileURLs(false);
            webViewSettings.setAllowUniversalAccessFromFileURLs(false);

            // With a wide viewport and overview mode together, the page is laid out at its own
            // viewport width and then zoomed out to fit the screen; the zoom settings let the user
            // enlarge it again.
            webViewSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
            webViewSettings.setLoadWithOverviewMode(true);// 是否自适应可用页面大小

            webViewSettings.setBuiltInZoomControls(true);// 设置是否显示放大缩小
            webViewSettings.setSupportZoom(true);//设置是否支持放大缩小

            mWvContent.requestFocus();
            mWvContent.requestFocusFromTouch();


            mWvContent.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {// 当打开一个连接打开完成后触发
                    try {
                        super.onPageFinished(view, url);
                        mWvContent.getContentHeight();
                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {////设置点击网页里面的链接还是在自己的WebView里响应
                    // Web links open in this view, other schemes (tel:, mailto:) in the app that handles
                    // them. true is returned only after that succeeds; false hands the link back to
                    // the WebView.
                    boolean isOverride = false;
                    try {
                        // For example, "tel:123" goes to startActivity, while any http or https
                        // link loads in this view. If no app handles the scheme, or url is null,
                        // the thrown exception is caught and false is returned.
                        if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        }
                        view.loadUrl(url);
                        isOverride = true;
                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }

                    return isOverride;
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) { // 当接收http认证请求时触发
                    try {
                        super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // 当网页加载失败时触发
                    try {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }

                }
            });

            mWvContent.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {// 重写此方法可以跟踪加载进度
                    try {
                        super.onProgressChanged(view, newProgress);

                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) { // 重写此方法可以获取加载页面的标题
                    try {
                        super.onReceivedTitle(view, title);
                        // Page titles are ignored only for "productdetail". Every other page puts
                        // its document title in the title bar, replacing the empty title set in
                        // onCreate.
                        if (!EmptyUtils.isEmpty(flg) && flg.equals("productdetail")) {
                            setTitle(R.string.empty_text);
                        } else {
                            setTitle(title);
                        }
                    } catch (Exception e) {
                        EmptyUtils.saveCrashInfoToSdCard(e);
                    }

                    //  实现标题栏的标题随网页内容改变
                }
            });


        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Set the data
     */
    @Override
    public void initData() {
        try {
            super.initData();
            // The address comes from the "URI" extra. If it is missing, mUri stays null and
            // updateviews then asks the WebView to load null.
            mUri = ((Activity) context).getIntent().getExtras().getString("URI");
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * Update the view
     */
    @Override
    public void updateviews() {
        try {
            super.updateviews();
            mWvContent.loadUrl(mUri);
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {

                default:

                    break;
            }
        } catch (Exception e) {
            EmptyUtils.saveCrashInfoToSdCard(e);
        }
    }

    /**
     * 重载onKeyDown方法
     */
    @Override
    public boolean onKeyDown(int kCode, KeyEvent kEvent) {
        boolean isSuccess = false;
        // The back key is always consumed. With history it goes back one page, and without history
        // back() leaves the screen. Either way true is returned, so super never sees the event.
        // Every other key is passed to super.
        if (kCode == android.view.KeyEvent.KEYCODE_BACK) {//是否触发按键为back键

            if (mWvContent.canGoBack()) {//进行后退的判断

            	mWvContent.goBack();//返回前一个页面

            } else {

               back();

            }

            isSuccess = true;
        } else {
            isSuccess = super.onKeyDown(kCode, kEvent);
        }

        return isSuccess;
    }

}
