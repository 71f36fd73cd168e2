/*
 * Checks that a warning from a class with no registered tag is written under the shared
 * Logger.logTag, with the class's simple name in brackets before the message. The "Common" config
 * is enabled, the level is VERBOSE and remote logging is off. tearDown puts the static configs
 * back to empty and the level back to ERROR, so other tests do not see these settings.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @After
    public void tearDown() {
        Logger.configs.clear();
        Logger.level = Log.ERROR;
    }

    @Test
    public void aClassWithoutARegisteredTagLogsUnderItsName() {
        Logger.configs.put("Common", new Logger.LogConfig(true));
        Logger.level = Log.VERBOSE;
        Logger.useRemote = false;

        Logger.forClass(LoggerTest.class).warn("no tag");

        // The last entry in Robolectric's log is the warning just written.
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Logger.logTag, item.tag);
        assertEquals("[LoggerTest] no tag", item.msg);
    }
}
