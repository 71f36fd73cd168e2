/*
 * Checks that AppInfo spells Chinese characters in an app name as upper-case pinyin in pinyinName
 * and keeps other text such as " VPN" as it is. Sorting AppInfo goes by that spelling, so a
 * Chinese name falls among Latin names by its pinyin: "中国" (ZHONGGUO) ends up after "Maps". In
 * "LINGLV", 〇 gives LING and the vowel ü is written as V.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppInfoTest {

    @Test
    public void chineseNamesSortByTheirPinyinAmongLatinNames() {
        assertEquals("ZHONGGUO VPN", app("中国 VPN").pinyinName);
        assertEquals("LINGLV", app("〇绿").pinyinName);

        List<AppInfo> apps = new ArrayList<>(Arrays.asList(app("中国"), app("Beta"), app("阿里"), app("Maps")));
        Collections.sort(apps);

        List<String> names = new ArrayList<>();
        for (AppInfo info : apps) {
            names.add(info.appName);
        }
        assertEquals(Arrays.asList("阿里", "Beta", "Maps", "中国"), names);
    }

    private static AppInfo app(String name) {
        // The name's hash gives each app its own package name. The name is set after construction
        // through setAppName, and pinyinName is read after that call.
        AppInfo info = new AppInfo("org.example." + name.hashCode());
        info.setAppName(name);
        return info;
    }
}
