/*
 * Tests that each AuditLogger call writes one pipe-separated line through the log4j logger of the
 * same name. The line holds a timestamp, then ip, user, operation letter, 0 for info or 1 for
 * error, session, level, channel and message. Error calls that get a throwable also write its text
 * and every stack frame.
 */
package com.zenronix.framework.log4j;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuditLoggerFactoryTest {

	private final List<String> lines = new ArrayList<String>();

	@BeforeEach
	void captureLines() {
		// The logger's appenders are replaced by one that keeps each rendered message, and its
		// level is set to INFO so info calls get through.
		Logger logger = Logger.getLogger("audit.test");
		logger.removeAllAppenders();
		logger.setLevel(Level.INFO);
		logger.addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
	}

	/** The fields after the timestamp. */
	private String fields(int i) {
		String line = lines.get(i);
		// The timestamp is 23 characters long (4+1+2+1+2+1+2+1+2+1+2+1+3) and is followed by a
		// pipe at index 23, so the fields start at index 24.
		assertTrue(line.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}:\\d{3}\\|.*"), line);
		return line.substring(24);
	}

	@Test
	void writesOneLinePerCallWithDefaultLevels() {
		AuditLogger audit = AuditLoggerFactory.getLogger("audit.test");
		audit.infoC("10.0.0.1", "alice", "created", "s1", "PC");
		audit.errorU("10.0.0.1", "alice", "failed", "s1", "PC");
		// The explicit HIGH_LEVEL is written as 3, where infoC's default was 2.
		audit.infoD("10.0.0.1", "alice", "deleted", "s1", "PC", AuditLogger.HIGH_LEVEL);
		// Read operations are written with the letter Q.
		audit.infoR("10.0.0.1", "alice", "read", "s1", "APP");
		audit.errorR("10.0.0.1", "alice", "read failed", "s1", "APP");

		assertEquals(5, lines.size());
		assertEquals("10.0.0.1|alice|C|0|s1|2|PC|created", fields(0));
		assertEquals("10.0.0.1|alice|U|1|s1|3|PC|failed", fields(1));
		assertEquals("10.0.0.1|alice|D|0|s1|3|PC|deleted", fields(2));
		assertEquals("10.0.0.1|alice|Q|0|s1|1|APP|read", fields(3));
		assertEquals("10.0.0.1|alice|Q|1|s1|3|APP|read failed", fields(4));
	}

	@Test
	void throwableIsWrittenWithItsStackFrames() {
		AuditLogger audit = AuditLoggerFactory.getLogger("audit.test");
		IllegalStateException e = new IllegalStateException("boom");
		audit.errorC("ip", "bob", "create failed", e, "s2", "PC");
		audit.errorD("ip", "bob", e, "s2", "PC");

		// The stack frames follow the message, and each one is preceded by a comma.
		String frame = "," + e.getStackTrace()[0];
		assertTrue(fields(0).startsWith("ip|bob|C|1|s2|3|PC|create failed: java.lang.IllegalStateException: boom" + frame), fields(0));
		// With no message argument, the field starts directly with the throwable's text.
		assertTrue(fields(1).startsWith("ip|bob|D|1|s2|3|PC|java.lang.IllegalStateException: boom" + frame), fields(1));
		// The line has no commas apart from those before frames, so splitting on commas gives one
		// part more than the number of frames.
		assertEquals(e.getStackTrace().length, fields(1).split(",").length - 1);
	}
}
