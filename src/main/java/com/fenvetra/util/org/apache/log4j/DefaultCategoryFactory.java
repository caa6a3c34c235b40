package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.spi.LoggerFactory;

/**
 * Default factory creating plain Logger instances.
 */
class DefaultCategoryFactory implements LoggerFactory {

	/**
	 * Makes a new Logger on every call; nothing is cached here.
	 */
	public Logger makeNewLoggerInstance(String name) {
		return new Logger(name);
	}

}
