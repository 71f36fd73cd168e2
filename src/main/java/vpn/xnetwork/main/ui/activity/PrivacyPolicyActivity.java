/*
 * Shows the privacy policy page in a WebView under a title bar whose left button closes the
 * screen. An optional "anchor" extra is added as a URL fragment, so an anchor of "data" loads the
 * page at "#data", and a null or empty anchor loads the plain page. onDestroy tears the WebView
 * down before the superclass runs.
 */
package vpn.xnetwork.main.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welvelix.common.ui.view.TitleBar;

import app.support.Logger;

import app.ui.base.StoppableBaseFragment;
import app.ui.listener.PrivacyPolicyCloseListener;

import vpn.flatvpn.proxy.unblock.free.R;

public class PrivacyPolicyActivity extends StoppableBaseFragment {
    public static final Logger logger = Logger.forClass(PrivacyPolicyActivity.class);

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String title = getString(R.string.privacy_policy);
        TitleBar titleBar = findViewById(R.id.title_bar);
        TitleBar.Configure configure = titleBar.getConfigure();
        configure.setTitle(TitleBar.TitleMode.View, title);
        configure.setLeftButton(new PrivacyPolicyCloseListener(this));
        configure.build();

        webView = findViewById(R.id.wv_main);
        String anchor = getIntent().getStringExtra("anchor");
        String url = "https://vpnapp.example/policy/privacy_policy.html";
        if (!TextUtils.isEmpty(anchor)) {
            url = url + "#" + anchor;
        }

        logger.debug("URL: " + url);
        webView.loadUrl(url);
        // These settings are applied after loadUrl has been called; wide viewport on with overview
        // mode off lays the page out at its own width.
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    @Override
    public void onDestroy() {
        // The argument true also clears disk cache files. The field is nulled only after
        // destroy(), so nothing in this class touches the WebView again.
        webView.clearCache(true);
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
