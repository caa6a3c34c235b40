/*
 * Checks that the buffer appender's static flush writes to standard output only the events added
 * since the last flush, each as a timestamp, the bracketed logger name and the message, with a
 * thrown exception's stack trace after it. It also checks that the buffer stops growing once it is
 * full.
 */
package com.fenvetra.util.org.apache.log4j;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppDynamicsBufferAppenderTest {

	@Test
	public void flushPrintsNewEventsAndTheBufferStopsWhenFull() {
		Logger logger = LogManager.getLogger("buffer.test");
		// With additivity off, the events reach only this appender and not any appender on the
		// root logger.
		logger.setAdditivity(false);
		AppDynamicsBufferAppender appender = new AppDynamicsBufferAppender();
		logger.addAppender(appender);

		logger.info("first");
		logger.error("failed", new IllegalStateException("boom"));
		String out = flushed();
		// (?s) lets the final .* run across the following lines and the stack trace, and \R
		// accepts any line break.
		assertTrue(out, out.matches("(?s)\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\w+ \\d{4} \\[buffer.test\\] first\\R.*"));
		assertTrue(out, out.contains("[buffer.test] failed"));
		assertTrue(out, out.contains("java.lang.IllegalStateException: boom"));

		logger.info("second");
		out = flushed();
		assertTrue(out, out.contains("[buffer.test] second"));
		assertFalse(out, out.contains("first"));

		for (int i = 0; i < 2100; i++) {
			logger.info("line " + i);
		}
		assertEquals(2002, appender.buffer.size());
		assertEquals("line 1997", appender.buffer.get(2000).getMessage());
		assertEquals("Buffer FULL. No more logs", appender.buffer.get(2001).getMessage());
	}

	private static String flushed() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The finally block restores the real System.out even if flush throws.
		System.setOut(new PrintStream(bytes, true));
		try {
			AppDynamicsBufferAppender.flush();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
