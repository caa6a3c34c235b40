package com.fenvetra.util.org.apache.log4j;

/**
 * Drop-in wrapper class for ease of filtering logs
 * Wraps methods with checks which forward to the underlying Logger
 */

public class LoggerWrapper extends Logger {

	/**
	 * All overridden calls go to this logger, not to this instance's own level or appenders.
	 */
	private Logger wrappedLogger;


	/**
	 * The wrapped logger is looked up by the same name at construction.
	 */
	LoggerWrapper(String name) {
		super(name);
		createLoggedWrapper();
	}

	void createLoggedWrapper() {
		wrappedLogger = _getLogger(getName());
	}


	/**
	 * Write a trace level message to the log
	 */
	@Override
	public void trace(Object message) {
		// Every forwarding method does nothing when no wrapped logger was found.
		if (wrappedLogger != null) wrappedLogger.trace(message);
	}

	@Override
	public void trace(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.trace(message, t);
	}

	/**
	 * Is the trace level enabled for this category? Gives assurance as to whether logging should be carried out
	 */
	@Override
	public boolean isTraceEnabled() {
		// Queries report false when there is no wrapped logger, so callers skip building messages.
		if (wrappedLogger != null) return wrappedLogger.isTraceEnabled();
		return false;
	}

	/**
	 * Write a debug level message to the log
	 */
	@Override
	public void debug(Object message) {
		if (wrappedLogger != null) wrappedLogger.debug(message);
	}

	@Override
	public void debug(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.debug(message, t);
	}

	/**
	 * Write an error message to the log
	 */
	@Override
	public void error(Object message) {
		if (wrappedLogger != null) wrappedLogger.error(message);
	}

	@Override
	public void error(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.error(message, t);
	}

	/**
	 * Write a fatal level message to the log
	 */
	@Override
	public void fatal(Object message) {
		if (wrappedLogger != null) wrappedLogger.fatal(message);
	}

	@Override
	public void fatal(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.fatal(message, t);
	}

	@Override
	public Level getEffectiveLevel() {
		if (wrappedLogger != null) return wrappedLogger.getEffectiveLevel();
		// Callers must handle null here when no wrapped logger exists.
		return null;
	}

	/**
	 * Write an informative message to the log
	 */
	@Override
	public void info(Object message) {
		if (wrappedLogger != null) wrappedLogger.info(message);
	}

	@Override
	public void info(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.info(message, t);
	}

	/**
	 * Is the debug level enabled for this category?
	 */
	@Override
	public boolean isDebugEnabled() {
		if (wrappedLogger != null) return wrappedLogger.isDebugEnabled();
		return false;
	}

	/**
	 * Report whether the logging context is at the level specified
	 *
	 * @param level
	 */
	@Override
	public boolean isEnabledFor(Priority level) {
		if (wrappedLogger != null) return wrappedLogger.isEnabledFor(level);
		return false;
	}

	/**
	 * Is the info level enabled for this category?
	 */
	@Override
	public boolean isInfoEnabled() {
		if (wrappedLogger != null) return wrappedLogger.isInfoEnabled();
		return false;
	}

	/**
	 * Log something at the given priority
	 *
	 * @param priority
	 * @param message
	 * @param t
	 */
	@Override
	public void log(Priority priority, Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.log(priority, message, t);
	}

	@Override
	public void log(Priority priority, Object message) {
		if (wrappedLogger != null) wrappedLogger.log(priority, message);
	}

	@Override
	public void log(String callerFQCN, Priority level, Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.log(callerFQCN, level, message, t);
	}

	/**
	 * Set the logging context to this level
	 *
	 * @param level
	 */
	@Override
	public void setLevel(Level level) {
		// Changes the wrapped logger's level; this wrapper's own level stays as it was.
		if (wrappedLogger != null) wrappedLogger.setLevel(level);
	}

	@Override
	public void setPriority(Priority priority) {
		if (wrappedLogger != null) wrappedLogger.setPriority(priority);
	}

	/**
	 * Write a warning message to the log
	 */
	@Override
	public void warn(Object message) {
		if (wrappedLogger != null) wrappedLogger.warn(message);
	}

	@Override
	public void warn(Object message, Throwable t) {
		if (wrappedLogger != null) wrappedLogger.warn(message, t);
	}
}
