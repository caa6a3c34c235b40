package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.helpers.FileWatchdog;

/** Check for changes in the property config file, trigger reconfiguration**/
class PropertyWatchdog extends FileWatchdog {
	PropertyWatchdog(String filename) {
		super(filename);
	}

	/**
	 * Call PropertyConfigurator#doConfigure(String, Hierarchy) with the
	 * <code>filename</code> to reconfigure log4j.
	 */
	@Override
	public void doOnChange() {
		// Builds a new configurator on each change and applies the file to the global repository.
		new PropertyConfigurator().doConfigure(filename,
			LogManager.getLoggerRepository());
	}
}
