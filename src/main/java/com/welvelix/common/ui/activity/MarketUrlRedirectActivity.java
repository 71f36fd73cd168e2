/*
 * Loads a URL from the launching intent in a hidden WebView while a dialog with a pulsing icon is
 * shown, and watches each page start to see where the redirects lead. A page start on a market
 * details or Play Store web link is opened outside the WebView, preferring the Play Store app when
 * it is installed and the "JumpPlayStoreDefault" extra allows, and the activity finishes. Any
 * other page start arms a 4-second timer that opens that URL externally; each new page start
 * cancels the previous timer, so only a URL that stays put for 4 seconds is opened. A load error
 * opens the original URL instead, and dismissing the dialog also ends the activity through
 * finishHost.
 */
package com.welvelix.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvelix.common.ui.view.ThWebView;

import app.support.Logger;
import app.system.AppUtils;
import d.i.a.market.ui.ThemedActivity;
import app.ui.dialog.AlertDialogFragment;
import app.ui.titlebar.SslCancelWebViewClient;

import vpn.flatvpn.proxy.unblock.free.R;

public class MarketUrlRedirectActivity extends ThemedActivity {

    public static final Logger LOG = Logger.create(Logger.xorDecode(""));

    public WebView webView;
    public String originalUrl;
    public Handler handler = new Handler();
    /**
     * The single timer armed by the latest non-store page start; onPageStarted clears it and
     * finish removes it.
     */
    public Runnable pendingRunnable;
    public boolean jumpPlayStoreDefault;

    public static class UrlRedirectingDialogFragment extends AlertDialogFragment {

        public View iconView;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.dialog_market_url_redirect, null);

            iconView = view.findViewById(R.id.iv_icon);

            // A null or empty name hides the title with INVISIBLE, which keeps its space in the
            // dialog.
            String appName = getArguments().getString("appName");
            Builder builder = new Builder(getActivity());
            if (!TextUtils.isEmpty(appName)) {
                builder.title = getArguments().getString("appName");
            } else {
                builder.titleVisibility = View.INVISIBLE;
            }
            builder.customView = view;
            return builder.create();

        }

        @Override
        public void onStart() {
            super.onStart();
            // Reverse mode with infinite repeats makes the icon pulse back and forth until onStop
            // clears it.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.breath);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(anim);
        }

        @Override
        public void onStop() {
            iconView.clearAnimation();
            super.onStop();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            // So dismissing the dialog abandons the redirect as well.
            finishHost();
        }
    }

    public WebViewClient webViewClient = new SslCancelWebViewClient() {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            LOG.info("onPageStarted, url=" + url);

            // Cancelled first so a URL the WebView has already moved past is not opened later.
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }

            if (!TextUtils.isEmpty(url)
                    && (url.startsWith("market://details")
                    || url.startsWith("https://play.google.com")
                    || url.startsWith("http://play.google.com"))) {


                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The Play Store package is forced only when it is installed and the extra is
                // true; if that start fails, the package is cleared and the link goes to whatever
                // app handles it.
                if (AppUtils.isPackageInstalled(MarketUrlRedirectActivity.this, "com.android.vending") && jumpPlayStoreDefault) {
                    intent.setPackage("com.android.vending");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.errorWithThrowable("Exception when open url with Global", e);
                        // again with any app that opens the link
                        intent.setPackage(null);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            LOG.errorWithThrowable("Exception when open url", e2);
                        }
                    }
                } else {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LOG.errorWithThrowable("Exception when open url", e);
                    }
                }


                // Stops the WebView from loading the store page itself before the activity closes.
                view.stopLoading();

                finish();

            } else {
                // For a redirect A to B: starting A arms the timer, starting B within 4 s cancels
                // it and arms one for B, and if nothing follows for 4 s, B is opened externally
                // and the activity finishes.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LOG.errorWithThrowable("Exception when open url", e);
                        }

                        finish();
                    }
                };
                handler.postDelayed(pendingRunnable, 4 * 1000);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            LOG.debug("==> onReceivedError, url: " + failingUrl + ", description: " + description + ", errorCode: " + errorCode);

            if (errorCode == ERROR_UNSUPPORTED_SCHEME && failingUrl.startsWith("market://")) {
                return;
            }

            // Falls back to the URL from the intent, not the one that failed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(originalUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LOG.errorWithThrowable("Exception when open url", e);
            }

            view.stopLoading();

            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }

            finish();
        }
    };


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new ThWebView(this);
        webView.setVisibility(View.GONE);
        setContentView(webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);

        webView.setWebViewClient(webViewClient);

        originalUrl = getIntent().getStringExtra("OriginalUrl");
        webView.loadUrl(originalUrl);

        String appName = getIntent().getStringExtra("AppName");
        // Defaults to true, so callers must pass false to skip pinning the Play Store app.
        jumpPlayStoreDefault = getIntent().getBooleanExtra("JumpPlayStoreDefault", true);

        UrlRedirectingDialogFragment fragment = new UrlRedirectingDialogFragment();
        Bundle args = new Bundle();
        args.putString("appName", appName);
        fragment.setArguments(args);
        // The dialog is shown right after loading starts, so it covers the hidden WebView while
        // redirects run.
        fragment.showInHost(MarketUrlRedirectActivity.this, "UrlRedirectingDialogFragment");
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 25 and below the override configuration is dropped; only newer versions reach
        // super.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void finish() {
        // Removing the timer here stops a delayed start of an external URL, or a second finish,
        // after the activity has closed.
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        super.finish();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and released before super.onDestroy runs.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }
}
