/*
 * Chooses the overlay window type by API level: TYPE_APPLICATION_OVERLAY from Android O (API 26)
 * on, TYPE_TOAST on earlier releases.
 */
package permission.rom;

import android.os.Build;
import android.view.WindowManager;

import app.support.Logger;
import d.i.a.tip.OverlayTypeProvider;

public class MeizuPermissionUtil extends OverlayTypeProvider {

	public static final int BASE_CODE;

	static {
		BASE_CODE = 0;
		Logger.create("MeizuPermissionUtil");
	}

	@Override
	public int getOverlayType() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			return WindowManager.LayoutParams.TYPE_TOAST;
		}
	}
}
