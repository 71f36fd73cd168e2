/*
 * Prefixed logging front end that writes either to Android logcat or, when useRemote is set,
 * through SLF4J to logback loggers named by logTag and eventTag. initFileLogging replaces the
 * logback configuration with rolling, zipped files behind asynchronous appenders. Instances come
 * from create or forClass, which share the "Common" LogConfig. Each output call checks the global
 * level and that config before formatting the message as "[prefix] message". Tags in tagsByClass
 * are stored hex-encoded and XOR-encoded and are decoded by xorDecode with XOR_KEY.
 */
package app.support;

import android.util.Log;

import app.support.log.SizeTriggeringPolicy;
import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AsyncAppenderBase;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import org.slf4j.LoggerFactory;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Logger {
    /**
     * A switch shared by every Logger built from it; volatile, so a change made on one thread is
     * seen by loggers on others.
     */
    public static class LogConfig {
        public volatile boolean enabled = false;

        public LogConfig(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Selects the SLF4J loggers over android.util.Log in every output method.
     */
    public static volatile boolean useRemote = false;

    public static volatile boolean initialized = false;


    public static String logTag = "ThLog";
    public static String eventTag = "ThEvent";
    /**
     * Compared with android.util.Log priorities. Each method returns early unless level is at or
     * below a set priority: info needs VERBOSE, debug DEBUG, warn INFO and error WARN, so at the
     * default ERROR all four return early.
     */
    public static volatile int level = Log.ERROR;

    public static volatile boolean debugEnabled = false;

    public static String logDirectory = null;

    public static String eventDirectory = null;

    public LogConfig config;

    public String prefix;

    public static boolean throwOnMissingTag = false;

    /**
     * Keyed by config name; create only reads "Common", and when that entry is absent the logger
     * is disabled.
     */
    public static Map<String, LogConfig> configs = new HashMap<String, LogConfig>(3);

    /**
     * Hex-decoded with hexToBytes and turned into a String with the platform default charset;
     * xorDecode reads its bytes back the same way.
     */
    public static final String XOR_KEY = new String(hexToBytes("676F6F645F6776"));

    /**
     * Values are hex strings that xorDecode turns into prefixes.
     */
    public static Map<Class<?>, String> tagsByClass = new HashMap<Class<?>, String>();

    public org.slf4j.Logger remoteLogger = null;

    public org.slf4j.Logger remoteEventLogger = null;

    /**
     * The SLF4J loggers are fetched once here, so later changes to logTag or eventTag do not
     * affect existing instances.
     */
    public Logger(LogConfig config, String prefix) {
        this.config = config;
        this.prefix = prefix;

        remoteLogger = LoggerFactory.getLogger(logTag);
        remoteEventLogger = LoggerFactory.getLogger(eventTag);
    }

    /**
     * Resets the logback context, dropping any earlier configuration, then attaches two pipelines:
     * the logTag logger gets logcat plus an async rolling debug_log.txt, and the eventTag logger
     * gets only an async rolling event_log.txt. Both loggers are set to ALL, so filtering is left
     * to the level checks in this class.
     */
    public static void initFileLogging(String logPath, String eventPath) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        if (lc != null) {
            lc.reset();
            RollingFileAppender<ILoggingEvent> debugFileAppender = new RollingFileAppender<>();
            debugFileAppender.setAppend(true);
            debugFileAppender.setContext(lc);
            debugFileAppender.setFile(logPath + "/debug_log.txt");
            // Uses the SizeTriggeringPolicy subclass where the event pipeline uses the plain
            // SizeAndTimeBasedFNATP; otherwise the two pipelines are set up alike.
            SizeAndTimeBasedFNATP<ILoggingEvent> debugFileAppenderTriggeringPolicy = new SizeTriggeringPolicy();
            debugFileAppenderTriggeringPolicy.setMaxFileSize(FileSize.valueOf("5mb"));
            TimeBasedRollingPolicy<ILoggingEvent> debugFileAppenderRolloverPolicy = new TimeBasedRollingPolicy<>();
            debugFileAppenderRolloverPolicy.setFileNamePattern(logPath + "/log.%d{yyyy-MM}.%i.zip");
            debugFileAppenderRolloverPolicy.setTimeBasedFileNamingAndTriggeringPolicy(debugFileAppenderTriggeringPolicy);
            debugFileAppenderRolloverPolicy.setMaxHistory(12);
            // The rolling policy needs its parent appender and context before it starts, and it is
            // started before the appender itself.
            debugFileAppenderRolloverPolicy.setParent(debugFileAppender);
            debugFileAppenderRolloverPolicy.setContext(lc);
            debugFileAppenderRolloverPolicy.start();
            debugFileAppender.setRollingPolicy(debugFileAppenderRolloverPolicy);
            debugFileAppender.setTriggeringPolicy(debugFileAppenderRolloverPolicy);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss} [%level],%msg%n");
            encoder.setContext(lc);
            encoder.start();
            debugFileAppender.setEncoder(encoder);

            debugFileAppender.start();

            AsyncAppenderBase<ILoggingEvent> fileAppender = new AsyncAppender();
            // A threshold of 0 keeps events of every level when the 1024-slot queue fills, instead
            // of dropping lower ones; callers then wait for space.
            fileAppender.setDiscardingThreshold(0);
            fileAppender.setQueueSize(1024);
            fileAppender.addAppender(debugFileAppender);
            fileAppender.start();

            PatternLayoutEncoder ple = new PatternLayoutEncoder();
            ple.setContext(lc);
            ple.setPattern("[%level], %msg%n");
            ple.start();

            LogcatAppender ca = new LogcatAppender();
            ca.setContext(lc);
            ca.setEncoder(ple);
            ca.start();

            ch.qos.logback.classic.Logger el = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logTag);
            Level logLevel = Level.ALL;
            el.setLevel(logLevel);
            el.addAppender(ca);
            el.addAppender(fileAppender);



            RollingFileAppender<ILoggingEvent> eventLogFileAppender = new RollingFileAppender<>();
            eventLogFileAppender.setAppend(true);
            eventLogFileAppender.setContext(lc);
            eventLogFileAppender.setFile(eventPath + "/event_log.txt");
            SizeAndTimeBasedFNATP<ILoggingEvent> eventLogFileAppenderTriggeringPolicy = new SizeAndTimeBasedFNATP<>();
            // Rolls at 5 MB within a month and at each new month, naming rolled files
            // event_log.<yyyy-MM>.<index>.zip; setMaxHistory(12) keeps twelve monthly periods.
            eventLogFileAppenderTriggeringPolicy.setMaxFileSize(FileSize.valueOf("5mb"));
            TimeBasedRollingPolicy<ILoggingEvent> eventLogFileAppenderRolloverPolicy = new TimeBasedRollingPolicy<>();
            eventLogFileAppenderRolloverPolicy.setFileNamePattern(eventPath + "/event_log.%d{yyyy-MM}.%i.zip");
            eventLogFileAppenderRolloverPolicy.setTimeBasedFileNamingAndTriggeringPolicy(eventLogFileAppenderTriggeringPolicy);
            eventLogFileAppenderRolloverPolicy.setMaxHistory(12);
            eventLogFileAppenderRolloverPolicy.setParent(eventLogFileAppender);
            eventLogFileAppenderRolloverPolicy.setContext(lc);
            eventLogFileAppenderRolloverPolicy.start();
            eventLogFileAppender.setRollingPolicy(eventLogFileAppenderRolloverPolicy);
            eventLogFileAppender.setTriggeringPolicy(eventLogFileAppenderRolloverPolicy);

            PatternLayoutEncoder pe = new PatternLayoutEncoder();
            pe.setPattern("%d{yyyy-MM-dd HH:mm:ss} %msg%n");
            pe.setContext(lc);
            pe.start();
            eventLogFileAppender.setEncoder(pe);
            eventLogFileAppender.start();

            AsyncAppenderBase<ILoggingEvent> eventFileAppender = new AsyncAppender();
            eventFileAppender.setDiscardingThreshold(0);
            eventFileAppender.setQueueSize(1024);
            eventFileAppender.addAppender(eventLogFileAppender);
            eventFileAppender.start();

            ch.qos.logback.classic.Logger eel = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(eventTag);
            eel.setLevel(logLevel);
            // The event logger writes to file only, not to logcat.
            eel.addAppender(eventFileAppender);
        }
    }

    /**
     * Every logger created here shares the one "Common" config object, so toggling its enabled
     * flag affects them all at once.
     */
    public static Logger create(String prefix) {
        return new Logger(configs.get("Common"), prefix);
    }


    /**
     * Hex-decodes the input, XORs byte i with key byte i modulo the key length so the key repeats
     * over longer input, and decodes the result as UTF-8.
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

        // A null message is logged as an empty string rather than "null".
        message = message == null ? "" : message;

        message = withPrefix(message);
        if (useRemote) {
            remoteLogger.info(message);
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
            remoteLogger.debug(message);
        } else {
            // Local output uses Log.i, the same priority as info.
            Log.i(logTag, message);
        }
    }

    public final boolean isEnabled() {
        // False when no config was found, which turns off every output method.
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

        // reportError adds the prefix itself, so the message is passed on without it.
        reportError(message);
    }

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
        // Log.getStackTraceString returns an empty string for a null throwable, so only the
        // message and a newline are logged then.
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
     * Example: prefix "FreshdeskApi" and message "ok" give "[FreshdeskApi] ok"; a null prefix
     * prints as "[null]".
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
     * Reads two hex digits per byte, and an odd trailing digit is ignored, so "ABC" gives one
     * byte. Values over 127 wrap, so "FF" gives -1. A pair that fails to parse prints its stack
     * trace and leaves that byte 0.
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
     * Tags are stored encoded and decoded with xorDecode. A class with no tag logs under its simple
     * name, or gets a NullPointerException when throwOnMissingTag is set.
     */
    public static Logger forClass(Class<?> clazz) {
        String tag = tagsByClass.get(clazz);
        if (tag == null) {
            if (throwOnMissingTag) {
                throw new NullPointerException("You must define the ThLogTag of the class, "+ clazz.getName());
            }
            return Logger.create(clazz.getSimpleName());
        }
        return Logger.create(Logger.xorDecode(tagsByClass.get(clazz)));
    }

}
