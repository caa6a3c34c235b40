/*
 * Checks that Logger.getLogger returns a LoggerWrapper whose setLevel and log calls act on the
 * repository logger of the same name.
 */
package com.fenvetra.util.org.apache.log4j;

import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoggerTest {

	@Test
	public void getLoggerHandsOutAWrapperOverTheRepositoryLogger() {
		Logger wrapper = Logger.getLogger(LoggerTest.class);
		assertTrue(wrapper instanceof LoggerWrapper);

		Logger kept = LogManager.getLogger(LoggerTest.class.getName());
		kept.setAdditivity(false);
		StringWriter written = new StringWriter();
		kept.addAppender(new WriterAppender(new SimpleLayout(), written));

		wrapper.setLevel(Level.INFO);
		wrapper.debug("dropped");
		wrapper.info("kept");
		// The level set through the wrapper is stored on the kept logger.
		assertEquals(Level.INFO, kept.getLevel());
		wrapper.setLevel(Level.DEBUG);
		wrapper.debug("now kept");
		// Trace ranks below debug, so this call writes nothing and the expected text has no line
		// for it.
		wrapper.trace("dropped at debug");
		wrapper.setLevel(Level.TRACE);
		wrapper.trace("traced");

		assertEquals(String.format("INFO - kept%nDEBUG - now kept%nTRACE - traced%n"), written.toString());
	}
}
