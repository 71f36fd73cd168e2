/*
 * Checks the EMUI version during construction: takes the text after its first underscore, drops
 * everything from the first dot on, and parses the rest as a float, logging any exception.
 */
package permission.rom;

import app.support.Logger;
import d.i.a.tip.OverlayTypeProvider;
import app.rom.vendor.EmuiProvider;

public class HuaweiPermissionUtil extends OverlayTypeProvider  {

	public static final Logger LOG = Logger.create("HuaweiPermissionUtil");

	public HuaweiPermissionUtil() {
		String emuiVersion = EmuiProvider.getEmuiVersion();//读取emui版本信息
		if (emuiVersion != null) {
			try {
				int index = emuiVersion.indexOf('_');
				// Requires at least one character after the underscore.
				if (index >= 0 && index <= emuiVersion.length() - 2) {
					// Example: "EmotionUI_8.0.0" gives "8.0.0", then "8", which parses as 8.0.
					String versionCodeText = emuiVersion.substring(index + 1);
					index = versionCodeText.indexOf('.');
					if (index != 0) {
						if (index > 0) {//去掉版本号小数点后面的内容
							versionCodeText = versionCodeText.substring(0, index);
						}
						Float.valueOf(versionCodeText);
					}
				}
			} catch (Exception e) {
				LOG.errorThrowable(e);
			}
		}
	}
}
