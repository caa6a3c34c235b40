package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.spi.LoggerFactory;

/**
 * The main logging class; getLogger hands out a LoggerWrapper over the logger that the repository
 * keeps under the same name.
 */
public class Logger extends Category {

	/**
	 * This is passed to forcedLog so that the caller's location is found just above this class.
	 */
	private static final String FQCN = Logger.class.getName();

	protected Logger(String name) {
		super(name);
	}

	/**
	 * The logger that the repository keeps under this name; LoggerWrapper forwards to it.
	 */
	static Logger _getLogger(String name) {
		return LogManager.getLogger(name);
	}

	public static Logger getLogger(String name) {
		// Each call makes a new wrapper. Level and appenders set through it land on the repository
		// logger, as LoggerTest checks.
		return new LoggerWrapper(name);
	}

	public static Logger getLogger(Class clazz) {
		return getLogger(clazz.getName());
	}

	public static Logger getRootLogger() {
		return LogManager.getRootLogger();
	}

	public static Logger getLogger(String name, LoggerFactory factory) {
		return LogManager.getLogger(name, factory);
	}

	/**
	 * Write a trace level message to the log
	 */
	public void trace(Object message) {
		trace(message, null);
	}

	public void trace(Object message, Throwable t) {
		if (isTraceEnabled()) {
			forcedLog(FQCN, Level.TRACE, message, t);
		}
	}

	/**
	 * Is the trace level enabled for this category?
	 */
	public boolean isTraceEnabled() {
		// The repository-wide threshold wins over this logger's own level.
		if (repository.isDisabled(Level.TRACE_INT)) {
			return false;
		}
		// This is true only when the effective level is TRACE or below.
		return Level.TRACE.isGreaterOrEqual(getEffectiveLevel());
	}
}
