/*
 * When its context is a FragmentActivity, the view installs a WebChromeClient that answers
 * JavaScript alert, confirm, prompt, before-unload and geolocation callbacks through
 * AlertDialogFragment dialogs owned by that activity. The client reaches the activity through a
 * weak reference. When the activity has been collected, or a BaseActivity has dialogsDisabled set,
 * JS callbacks are cancelled and geolocation requests are dropped. destroy stops loading and
 * detaches the view before the platform destroy runs.
 */
package com.welvelix.common.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import app.support.Logger;
import androidx.appcompat.app.AlertDialog;

import app.activity.BaseActivity;
import app.ui.dialog.AlertDialogFragment;

import java.lang.ref.WeakReference;

import vpn.flatvpn.proxy.unblock.free.R;

/**
 * WebView that shows JS alerts, confirms, prompts and geolocation requests as app dialogs.
 */
public class ThWebView extends WebView {
    public static final Logger log = Logger.create(Logger.xorDecode(""));

    public ThWebView(Context context) {
        // On API 22 and lower the WebView gets a new context built from the given one with an
        // empty Configuration, while init still receives the original context, so the
        // FragmentActivity check there sees the activity.
        super(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                ? context.createConfigurationContext(new Configuration()) : context);
        init(context);
    }

    public ThWebView(Context context, AttributeSet attrs) {
        super(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                ? context.createConfigurationContext(new Configuration()) : context, attrs);
        init(context);
    }

    public final void init(Context context) {
        if (context instanceof FragmentActivity) {
            setWebChromeClient(new DialogWebChromeClient
                    ((FragmentActivity) context));
        }

        // Also limited to API 22 and lower, where the view is explicitly made focusable, including
        // in touch mode.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    @Override
    public void destroy() {
        stopLoading();

        // Removing the view from its parent and dropping its children before super.destroy means
        // the destroyed WebView is no longer in the view hierarchy.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    /**
     * Shows a title-less message with one OK button that does nothing else; context must be an
     * Activity, since it is cast for setOwnerActivity.
     */
    public static void showMessageDialog(final Context context, final String message) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(context);
        builder.titleVisibility = View.GONE;
        builder.message = message;
        builder.setPositiveButton(R.string.ok, null);
        Dialog dialog = builder.create();
        dialog.setOwnerActivity((Activity) context);
        dialog.show();
    }

    public static class DialogWebChromeClient extends WebChromeClient {
        public AlertDialog geoDialog;
        /**
         * Held weakly so the client does not keep a finished activity reachable; each callback
         * rechecks it.
         */
        public WeakReference<FragmentActivity> activityRef;

        public DialogWebChromeClient(FragmentActivity activity) {
            activityRef = new WeakReference<FragmentActivity>(activity);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // When the activity is gone or dialogs are disabled, this returns without invoking the
            // callback, so no permission is granted or stored.
            final Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity instanceof BaseActivity && ((BaseActivity) activity).dialogsDisabled) {
                return;
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
            builder.setTitle(R.string.geo_location_title);
            builder.message = activity.getString(R.string.geo_location_message, origin);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The third argument asks WebView to retain the decision, so both accept and
                    // decline are remembered for this origin.
                    callback.invoke(origin, true, true);
                }
            });
            builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, true);
                }
            });
            // Kept in geoDialog so onGeolocationPermissionsHidePrompt can dismiss it; not
            // cancelable, so only the two buttons answer the request.
            geoDialog = builder.create();
            geoDialog.setCancelable(false);
            geoDialog.setOwnerActivity(activity);
            geoDialog.show();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (geoDialog != null && geoDialog.isShowing()) {
                geoDialog.dismiss();
            }
        }

        /**
         * Returning true tells WebView that the client handles the dialog, so every path here
         * calls confirm or cancel on the result.
         */
        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof BaseActivity && ((BaseActivity) activity).dialogsDisabled) {
                result.cancel();
                return true;
            }

            // The message is shown as plain information and the result is confirmed at once, so
            // the page is allowed to unload without waiting for the user.
            showMessageDialog(activity, message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof BaseActivity && ((BaseActivity) activity).dialogsDisabled) {
                result.cancel();
                return true;
            }

            // As with before-unload, the alert is confirmed immediately, so the page script
            // resumes while the dialog is still on screen.
            showMessageDialog(activity, message);
            result.confirm();
            return true;
        }


        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof BaseActivity && ((BaseActivity) activity).dialogsDisabled) {
                result.cancel();
                return true;
            }

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);

            // The page URL becomes a single-line title; the result is answered only when the user
            // picks OK or Cancel.
            builder.title = url;
            builder.titleSingleLine = true;
            builder.message = message;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            Dialog dialog = builder.create();
            dialog.setOwnerActivity(activity);
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof BaseActivity && ((BaseActivity) activity).dialogsDisabled) {
                result.cancel();
                return true;
            }


            // Inflated without a parent because the builder attaches it as the dialog's custom
            // view; the text field starts with the page's default value.
            View promptView = View.inflate(activity, R.layout.dialog_prompt, null);

            TextView messageView = promptView.findViewById(R.id.tv_message);
            messageView.setText(message);

            final EditText input = promptView.findViewById(R.id.et_value);
            input.setText(defaultValue);

            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(activity);
            // Titled with the new_folder string; OK confirms with whatever text the field holds
            // when pressed, empty included.
            builder.setTitle(R.string.new_folder);
            builder.customView = promptView;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm(input.getText().toString());
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            Dialog dialog = builder.create();
            dialog.setOwnerActivity(activity);
            dialog.show();

            return true;
        }
    }
}
