package app.support.log;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

/**
 * Rolls the debug log file over by size within each time period.
 */
public class SizeTriggeringPolicy extends SizeAndTimeBasedFNATP<ILoggingEvent> {
}
