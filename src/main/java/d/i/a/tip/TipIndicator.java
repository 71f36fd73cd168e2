package d.i.a.tip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.support.Logger;
import lib.common.core.tip.rom.DefaultOverlayProvider;
import lib.common.core.tip.rom.FirstRomOverlayProvider;
import lib.common.core.tip.rom.FourthRomOverlayProvider;
import lib.common.core.tip.rom.OnePlusOverlayProvider;
import lib.common.core.tip.rom.OppoOverlayProvider;
import lib.common.core.tip.rom.SecondRomOverlayProvider;
import lib.common.core.tip.rom.SixthRomOverlayProvider;
import lib.common.core.tip.rom.ThirdRomOverlayProvider;
import lib.common.core.util.AndroidUtils;
import lib.common.core.util.rom.FirstRomUtils;
import lib.common.core.util.rom.OppoRomUtils;
import lib.common.core.util.rom.SecondRomUtils;
import lib.common.core.util.rom.SixthRomUtils;
import lib.common.core.util.rom.ThirdRomUtils;
import lib.common.core.vendor.rom.FourthRomUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TipIndicator {

    public static final Logger LOG = Logger.create("TipIndicator");


    @SuppressLint("StaticFieldLeak")
    public static View tipView = null;
    public static DismissReceiver homeReceiver;
    public static SystemDialogReceiver systemDialogReceiver;
    public static Timer countDownTimer;
    public static TimerTask countDownTask;


    public static int windowType;

    static {
        if (TipManager.provider == null) {
            OverlayTypeProvider provider;
            // The unused static field reads only trigger class initialization
            int firstRomType = FirstRomOverlayProvider.TYPE;
            if (FirstRomUtils.matches()) {
                provider = new FirstRomOverlayProvider();
            } else {
                int secondRomType = SecondRomOverlayProvider.TYPE;
                SecondRomUtils secondRomUtils = SecondRomUtils.INSTANCE;
                if (!TextUtils.isEmpty(AndroidUtils.getSystemProperty(""))) {
                    provider = new SecondRomOverlayProvider();
                } else {
                    Logger thirdRomLog = ThirdRomOverlayProvider.LOG;
                    if (ThirdRomUtils.matches()) {
                        provider = new ThirdRomOverlayProvider();
                    } else {
                        int fourthRomType = FourthRomOverlayProvider.TYPE;
                        if (FourthRomUtils.matches()) {
                            provider = new FourthRomOverlayProvider();
                        } else {
                            int oppoType = OppoOverlayProvider.TYPE;
                            Logger oppoLog = OppoRomUtils.LOG;
                            if (!TextUtils.isEmpty(AndroidUtils.getSystemProperty("ro.build.version.opporom"))) {
                                provider = new OppoOverlayProvider();
                            } else {
                                int sixthRomType = SixthRomOverlayProvider.TYPE;
                                if (SixthRomUtils.matches()) {
                                    provider = new SixthRomOverlayProvider();
                                } else {
                                    int onePlusType = OnePlusOverlayProvider.TYPE;
                                    if (AndroidUtils.getSystemProperty("ro.build.display.id").toLowerCase().contains("oneplus")) {
                                        provider = new OnePlusOverlayProvider();
                                    } else {
                                        provider = new DefaultOverlayProvider();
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

        public int messageResId;


        public GuideMessage( int messageResId) {
            this.messageResId = messageResId;
        }

    }


    public interface ClickCallback {
    }


    public static void dismiss(Context context) {
        if (context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        if (systemDialogReceiver != null) {
            try {
                appContext.unregisterReceiver(systemDialogReceiver);
            } catch (IllegalArgumentException e) {
                LOG.warn(e);
            }
            systemDialogReceiver = null;
        }

        if (homeReceiver != null) {
            try {
                appContext.unregisterReceiver(homeReceiver);
            } catch (IllegalArgumentException e) {
                LOG.warn(e);
            }
            homeReceiver = null;
        }


        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        if (tipView != null && windowManager != null) {
            try {
                windowManager.removeView(tipView);
            } catch (IllegalArgumentException e) {
                LOG.warn(e);
            }
        }
        tipView = null;

        try {
            if (countDownTask != null) {
                countDownTask = null;
            }
            if (countDownTimer != null) {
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

    public static class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss(context);
        }
    }
}
