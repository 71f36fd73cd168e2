/*
 * Inherits all overlay behavior; its static setup only sets BASE_CODE to 0 and obtains a logger.
 */
package permission.rom;

import app.support.Logger;
import d.i.a.tip.OverlayTypeProvider;

public class SamsungPermissionUtil extends OverlayTypeProvider {
	public static final int BASE_CODE;

	static {
		BASE_CODE = 0;
		Logger.create("SamsungPermissionUtil");
	}
}
