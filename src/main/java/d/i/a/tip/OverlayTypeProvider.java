/*
 * Base class whose getOverlayType picks the window type for the tip overlay according to the SDK
 * level.
 */
package d.i.a.tip;

import android.os.Build;
import android.view.WindowManager;

public abstract class OverlayTypeProvider {

    /**
     * 获取悬浮窗所属类型
     */
    public int getOverlayType() {
        // From Android O (API 26) apps must use TYPE_APPLICATION_OVERLAY for overlays, so older
        // versions get TYPE_SYSTEM_ERROR instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
