/*
 * Keeps the shared state of one floating tip in static fields: the view, two broadcast receivers
 * and a countdown timer. Loading the class picks an OverlayTypeProvider for the device's ROM,
 * unless TipManager.provider is already set, and caches its window type in windowType. dismiss
 * tears every piece down, and it is what the receivers, TipDismissTask and GuideClickListener
 * call.
 */
package d.i.a.tip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.support.Logger;
import android.os.Build;

import app.rom.vendor.MiuiProvider;
import app.rom.vendor.EmuiProvider;
import app.rom.vendor.FlymeProvider;
import app.rom.vendor.OppoProvider;
import app.rom.vendor.VivoProvider;
import app.system.AppUtils;
import permission.rom.AospPermissionUtil;
import permission.rom.DefaultPermissionUtil;
import permission.rom.HuaweiPermissionUtil;
import permission.rom.MeizuPermissionUtil;
import permission.rom.OnePlusPermissionUtil;
import permission.rom.OppoPermissionUtil;
import permission.rom.OtherPermissionUtil;
import permission.rom.SamsungPermissionUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TipIndicator {

    public static final Logger LOG = Logger.create("TipIndicator");


    /**
     * Null whenever no tip is attached. dismiss always resets it to null, even when removing it
     * from the window manager fails.
     */
    @SuppressLint("StaticFieldLeak")
    public static View tipView = null;
    public static DismissReceiver homeReceiver;
    public static SystemDialogReceiver systemDialogReceiver;
    public static Timer countDownTimer;
    public static TimerTask countDownTask;


    /**
     * Fixed once at class load, so a provider assigned to TipManager afterwards does not change
     * it.
     */
    public static int windowType;

    static {
        // The checks run in a fixed order and the first match wins, e.g. a Samsung device that
        // also reports an opporom property gets OppoPermissionUtil. Each chosen class is assigned
        // to an OverlayTypeProvider variable, so all of them extend it.
        if (TipManager.provider == null) {
            OverlayTypeProvider provider;
            // The unused static field reads only trigger class initialization
            int meizuCode = MeizuPermissionUtil.BASE_CODE;
            if (FlymeProvider.isFlyme()) {
                provider = new MeizuPermissionUtil();
            } else {
                int aospCode = AospPermissionUtil.BASE_CODE;
                MiuiProvider miuiProvider = MiuiProvider.instance;
                // Any non-empty value from this property lookup selects AospPermissionUtil ahead
                // of the EMUI, Vivo, OPPO, Samsung and OnePlus checks.
                if (!TextUtils.isEmpty(AppUtils.getSystemProperty(""))) {
                    provider = new AospPermissionUtil();
                } else {
                    Logger huaweiLog = HuaweiPermissionUtil.LOG;
                    if (EmuiProvider.isEmui()) {
                        provider = new HuaweiPermissionUtil();
                    } else {
                        int defaultCode = DefaultPermissionUtil.BASE_CODE;
                        // Vivo devices get DefaultPermissionUtil rather than a vendor-specific
                        // class.
                        if (VivoProvider.isVivo()) {
                            provider = new DefaultPermissionUtil();
                        } else {
                            int oppoCode = OppoPermissionUtil.BASE_CODE;
                            Logger oppoLog = OppoProvider.LOG;
                            if (!TextUtils.isEmpty(AppUtils.getSystemProperty("ro.build.version.opporom"))) {
                                provider = new OppoPermissionUtil();
                            } else {
                                int samsungCode = SamsungPermissionUtil.BASE_CODE;
                                if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                                    provider = new SamsungPermissionUtil();
                                } else {
                                    int onePlusCode = OnePlusPermissionUtil.BASE_CODE;
                                    if (AppUtils.getSystemProperty("ro.build.display.id").toLowerCase().contains("oneplus")) {
                                        provider = new OnePlusPermissionUtil();
                                    } else {
                                        // Fallback when no vendor check matches.
                                        provider = new OtherPermissionUtil();
                                    }
                                }
                            }
                        }
                    }
                }
            }
            TipManager.provider = provider;
        }

        windowType  = TipManager.provider.getOverlayType();
    }


    /**
     * 跳转页面消息
     */
    public static class GuideMessage {

        /**
         * String resource id that GuideClickListener sends to the guide activity under the SayWhat
         * extra.
         */
        public int messageResId;


        public GuideMessage( int messageResId) {
            this.messageResId = messageResId;
        }

    }


    public interface ClickCallback {
    }


    /**
     * Returns at once when context is null. Every step clears its field even when it fails, so a
     * second call finds nothing left to undo.
     */
    public static void dismiss(Context context) {
        if (context == null) {
            return;
        }

        // Receivers are unregistered through the application context, whatever kind of context the
        // caller passed.
        Context appContext = context.getApplicationContext();
        if (systemDialogReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver not registered
                // on this context. The exception is logged and the field is still cleared.
                appContext.unregisterReceiver(systemDialogReceiver);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage());
            }
            systemDialogReceiver = null;
        }

        if (homeReceiver != null) {
            try {
                appContext.unregisterReceiver(homeReceiver);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage());
            }
            homeReceiver = null;
        }


        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (tipView != null && windowManager != null) {
            try {
                // removeView throws IllegalArgumentException when the view is not attached to this
                // window manager, and that case is logged and ignored.
                windowManager.removeView(tipView);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage());
            }
        }
        tipView = null;

        try {
            if (countDownTask != null) {
                countDownTask = null;
            }
            if (countDownTimer != null) {
                // Timer.cancel discards every task still scheduled, so a pending countdown task
                // never runs after this point.
                countDownTimer.cancel();
                countDownTimer = null;
            }
        } catch (Exception err) {
            LOG.errorWithThrowable("TipIndicator clearCountDown failed", err);
        }
    }


    public static class SystemDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the homekey reason dismisses the tip. Other close-dialog reasons, or a missing
            // reason, leave it showing.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equalsIgnoreCase(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        dismiss(context);
                    }
                }
            }
        }
    }

    /**
     * Dismisses the tip on every broadcast it receives, whatever the action.
     */
    public static class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss(context);
        }
    }
}
