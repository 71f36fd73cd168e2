/*
 * Reads the ro.build.version.opporom system property, lowercases it, removes every "v" and splits
 * it on dots, then compares the numeric parts with fixed values. Any exception, including a
 * non-numeric part, is logged.
 */
package permission.rom;

import app.support.Logger;
import d.i.a.tip.OverlayTypeProvider;
import app.system.AppUtils;
import app.rom.vendor.OppoProvider;

public class OppoPermissionUtil extends OverlayTypeProvider {

	public static final int BASE_CODE;

	static {
		BASE_CODE = 0;
		Logger.create("OppoPermissionUtil");
	}

	public OppoPermissionUtil() {
		Logger logger = OppoProvider.LOG;
		try {
			// Example: "V3.0.0" becomes ["3","0","0"]; each index skips, so the loop ends and
			// versions[2] is compared with 0.
			String[] versions = AppUtils.getSystemProperty("ro.build.version.opporom").toLowerCase().replace("v", "").split("\\.");
			int length = versions.length;
			int index = 0;

			while (index < length) {
				Integer num = Integer.valueOf(versions[index]);
				Integer baseCode;
				if (index == 0) {
					if (num.intValue() == 3) {
						index++;
						continue;
					}
					baseCode = 3;
				} else if (index == 1 && num.intValue() != 0) {
					baseCode = 0;
				} else {
					index++;
					continue;
				}
				num.compareTo(baseCode);
				return;
			}
			if (length > 2) {
				Integer.valueOf(versions[2]).compareTo(Integer.valueOf(0));
			}
		} catch (Exception e) {
			OppoProvider.LOG.errorThrowable(e);
		}
	}
}
