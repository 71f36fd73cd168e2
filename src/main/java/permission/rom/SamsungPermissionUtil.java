package permission.rom;

import lib.common.core.Logger;
import d.i.a.tip.OverlayTypeProvider;

public class SamsungPermissionUtil extends OverlayTypeProvider {
	/**
	 * Always 0; set in the static block.
	 */
	public static final int BASE_CODE;

	static {
		BASE_CODE = 0;
		Logger.forTag("SamsungPermissionUtil");
	}
}
