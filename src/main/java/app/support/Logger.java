package app.support;

import android.util.Log;

import app.support.log.SizeTriggeringPolicy;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Logger {
    public static class LogConfig {
        /**
         * Volatile, so toggling takes effect across threads without locking.
         */
        public volatile boolean enabled = false;

        public LogConfig(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static volatile boolean useRemote = false;

    public static volatile boolean initialized = false;


    public static String logTag = "ThLog";
    public static String eventTag = "ThEvent";
    /**
     * The default Log.ERROR silences every method below. info needs level at most VERBOSE, debug
     * at most DEBUG, warn at most INFO, and the error methods at most WARN.
     */
    public static volatile int level = Log.ERROR;

    public static volatile boolean debugEnabled = false;

    public static String logDirectory = null;

    public static String eventDirectory = null;

    public LogConfig config;

    public String prefix;

    public static boolean throwOnMissingTag = false;

    public static Map<String, LogConfig> configs = new HashMap<String, LogConfig>(3);

    public static final String XOR_KEY = new String(hexToBytes("676F6F645F6776"));

    public static Map<Class<?>, String> tagsByClass = new HashMap<Class<?>, String>();

    public j.c.b_2 remoteLogger = null;

    public j.c.b_2 remoteEventLogger = null;

    public Logger(LogConfig config, String prefix) {
        this.config = config;
        this.prefix = prefix;

        remoteLogger = j.c.c_2.d(logTag);
        remoteEventLogger = j.c.c_2.d(eventTag);
    }

    /**
     * Builds a log pipeline and an event pipeline with the same shape: a rolling file appender
     * wrapped by another appender and attached to the logger for logTag or eventTag. Does nothing
     * if the context lookup returns null.
     */
    public static void initFileLogging(String logPath, String eventPath) {
        c.a.a.a.d_2 lc = (c.a.a.a.d_2) j.c.c_2.c();
        if (lc != null) {
            lc.c();
            c.a.a.b.r.b_2 debugFileAppender = new c.a.a.b.r.b_2();
            debugFileAppender.l = true;
            debugFileAppender.c(lc);
            debugFileAppender.w(logPath + "/debug_log.txt");
            // Only the debug file uses SizeTriggeringPolicy; the event file below uses the base
            // policy class with the same size setting.
            c.a.a.b.r.e_2 debugFileAppenderTriggeringPolicy = new SizeTriggeringPolicy();
            debugFileAppenderTriggeringPolicy.n("5mb");
            c.a.a.b.r.g_2 debugFileAppenderRolloverPolicy = new c.a.a.b.r.g_2();
            debugFileAppenderRolloverPolicy.f = logPath + "/log.%d{yyyy-MM}.%i.zip";
            debugFileAppenderRolloverPolicy.o = debugFileAppenderTriggeringPolicy;
            debugFileAppenderRolloverPolicy.m = 12;
            debugFileAppenderRolloverPolicy.g = debugFileAppender;
            debugFileAppenderRolloverPolicy.c(lc);
            debugFileAppenderRolloverPolicy.start();
            debugFileAppender.p = debugFileAppenderRolloverPolicy;
            debugFileAppender.o = debugFileAppenderRolloverPolicy;

            c.a.a.a.g.a_2 encoder = new c.a.a.a.g.a_2();
            // Debug lines carry timestamp and level; the event pattern below keeps only timestamp
            // and message.
            encoder.g = "%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n";
            encoder.c(lc);
            encoder.start();
            debugFileAppender.i = encoder;

            debugFileAppender.start();

            c.a.a.b.b_2 fileAppender = new c.a.a.a.a_2();
            fileAppender.m = 0;
            fileAppender.k = 1024;
            fileAppender.m(debugFileAppender);
            fileAppender.start();

            c.a.a.a.g.a_2 ple = new c.a.a.a.g.a_2();
            ple.c(lc);
            ple.g = "[%level], %msg%n";
            ple.start();

            c.a.a.a.f.a_2 ca = new c.a.a.a.f.a_2();
            ca.c(lc);
            ca.i = ple;
            ca.start();

            c.a.a.a.c_2 el = (c.a.a.a.c_2) j.c.c_2.d(logTag);
            // The same level object is applied to both the log and the event logger.
            c.a.a.a.b_2 logLevel = c.a.a.a.b_2.j;
            el.i(logLevel);
            el.d(ca);
            el.d(fileAppender);



            c.a.a.b.r.b_2 eventLogFileAppender = new c.a.a.b.r.b_2();
            eventLogFileAppender.l = true;
            eventLogFileAppender.c(lc);
            eventLogFileAppender.w(eventPath + "/event_log.txt");
            c.a.a.b.r.e_2 eventLogFileAppenderTriggeringPolicy = new c.a.a.b.r.e_2();
            eventLogFileAppenderTriggeringPolicy.n("5mb");
            c.a.a.b.r.g_2 eventLogFileAppenderRolloverPolicy = new c.a.a.b.r.g_2();
            eventLogFileAppenderRolloverPolicy.f = eventPath + "/event_log.%d{yyyy-MM}.%i.zip";
            eventLogFileAppenderRolloverPolicy.o = eventLogFileAppenderTriggeringPolicy;
            eventLogFileAppenderRolloverPolicy.m = 12;
            eventLogFileAppenderRolloverPolicy.g = eventLogFileAppender;
            eventLogFileAppenderRolloverPolicy.c(lc);
            eventLogFileAppenderRolloverPolicy.start();
            eventLogFileAppender.p = eventLogFileAppenderRolloverPolicy;
            eventLogFileAppender.o = eventLogFileAppenderRolloverPolicy;

            c.a.a.a.g.a_2 pe = new c.a.a.a.g.a_2();
            pe.g = "%d{yyyy-MM-dd HH:mm:ss} %msg%n";
            pe.c(lc);
            pe.start();
            eventLogFileAppender.i = pe;
            eventLogFileAppender.start();

            c.a.a.b.b_2 eventFileAppender = new c.a.a.a.a_2();
            eventFileAppender.m = 0;
            eventFileAppender.k = 1024;
            eventFileAppender.m(eventLogFileAppender);
            eventFileAppender.start();

            c.a.a.a.c_2 eel = (c.a.a.a.c_2) j.c.c_2.d(eventTag);
            eel.i(logLevel);
            eel.d(eventFileAppender);
        }
    }

    /**
     * Every logger shares the "Common" config. If none is registered, isEnabled stays false and
     * the logger drops all output.
     */
    public static Logger create(String prefix) {
        return new Logger(configs.get("Common"), prefix);
    }


    /**
     * Each input byte is XORed with XOR_KEY repeated cyclically, so byte i uses key byte i % key
     * length. The result is read as UTF-8.
     */
    public static String xorDecode(String input) {
        byte[] bt = hexToBytes(input);
        byte[] key = XOR_KEY.getBytes();
        byte[] value = new byte[bt.length];
        for (int i = 0; i < bt.length; i++) {
            value[i] = (byte) (bt[i] ^ key[i % key.length]);
        }
        return new String(value, Charset.forName("UTF-8"));
    }


    public void info(String message) {
        if (level > Log.VERBOSE) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        // A null message is logged as an empty string after the prefix.
        message = message == null ? "" : message;

        message = withPrefix(message);
        if (useRemote) {
            remoteLogger.c(message);
        } else {
            Log.i(logTag, message);
        }
    }

    public void debug(String message) {
        if (level > Log.DEBUG) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        message = message == null ? "" : message;
        message = withPrefix(message);
        if (useRemote) {
            remoteLogger.a(message);
        } else {
            Log.i(logTag, message);
        }
    }

    /**
     * A logger without a config never logs.
     */
    public final boolean isEnabled() {
        return this.config != null && this.config.enabled;
    }

    public void warn(String message) {
        if (level > Log.INFO) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        message = message == null ? "" : message;
        message = withPrefix(message);
        if (useRemote) {
            remoteLogger.warn(message);
        } else {
            Log.w(logTag, message);
        }

    }

    public void error(String message) {
        if (level > Log.WARN) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        message = message == null ? "" : message;

        reportError(message);
    }

    /**
     * Logs the message, a newline, then the stack trace as one entry.
     */
    public void errorWithThrowable(String message, Throwable throwable) {
        if (level > Log.WARN) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        message = message == null ? "" : message;
        sb.append(message);
        sb.append("\n");
        sb.append(Log.getStackTraceString(throwable));
        reportError(sb.toString());
    }

    public void errorThrowable(Throwable throwable) {
        if (level > Log.WARN) {
            return;
        }
        if (!isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(Log.getStackTraceString(throwable));
        reportError(sb.toString());
    }



    /**
     * For example, prefix "Net" and message "timeout" give "[Net] timeout"; a null prefix prints
     * as "[null] ".
     */
    public final String withPrefix(String message) {
        StringBuilder sb = new StringBuilder();
        return sb
                .append("[")
                .append(this.prefix)
                .append("] ")
                .append(message)
                .toString();
    }

    /**
     * Both the remote and the local path carry the prefixed text. Callers have already applied the
     * level and enabled checks.
     */
    public final void reportError(String message) {
        final String origin = message;
        message = withPrefix(message);
        if (useRemote) {
            remoteLogger.error(withPrefix(origin));
        } else {
            Log.e(logTag, message);
        }
    }

    /**
     * Reads two hex digits per byte, so a trailing odd digit is dropped: "0aF" gives the single
     * byte 0x0A. A pair that fails to parse prints its stack trace and leaves that byte at 0.
     */
    public static byte[] hexToBytes(String hexString) {

        int len = hexString.length() / 2;

        byte[] result = new byte[len];

        for (int i = 0; i < len; i++)

            try {
                result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
            } catch (Exception e) {
                e.printStackTrace();
            }

        return result;

    }



    /**
     * Tags are stored encoded and decoded with xorDecode. A class with no tag gets null, or a
     * NullPointerException when throwOnMissingTag is set.
     */
    public static Logger forClass(Class<?> clazz) {
        String tag = tagsByClass.get(clazz);
        if (tag == null) {
            if (throwOnMissingTag) {
                throw new NullPointerException("You must define the ThLogTag of the class, "+ clazz.getName());
            }
            return null;
        }
        return Logger.create(Logger.xorDecode(tagsByClass.get(clazz)));
    }

}
