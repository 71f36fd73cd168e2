/*
 * Chooses TYPE_APPLICATION_OVERLAY on Android O and later and TYPE_SYSTEM_ERROR before it; the
 * static block only creates a logger.
 */
package permission.rom;

import android.os.Build;
import android.view.WindowManager;

import app.support.Logger;
import d.i.a.tip.OverlayTypeProvider;

public class OtherPermissionUtil extends OverlayTypeProvider {
	@Override
	public int getOverlayType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
	}
	static {
		Logger.create("OtherPermissionUtil");
	}
}
