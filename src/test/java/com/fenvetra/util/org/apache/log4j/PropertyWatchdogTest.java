/*
 * Checks that configureAndWatch applies the properties file at once and applies it again after the
 * file changes, checking every 50 milliseconds.
 */
package com.fenvetra.util.org.apache.log4j;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class PropertyWatchdogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aChangedFileIsApplied() throws Exception {
		File file = folder.newFile("watched.properties");
		write(file, "log4j.logger.watched=INFO");
		PropertyConfigurator.configureAndWatch(file.getPath(), 50);
		Logger watched = LogManager.getLogger("watched");
		assertEquals(Level.INFO, watched.getLevel());

		write(file, "log4j.logger.watched=WARN");
		// Pushing the modification time five seconds ahead makes it surely differ from the time
		// seen at the first load.
		file.setLastModified(file.lastModified() + 5000);
		// Polls up to 100 times at 50 ms, about five seconds in all, and stops early once WARN is
		// seen.
		for (int i = 0; i < 100 && watched.getLevel() != Level.WARN; i++) {
			Thread.sleep(50);
		}
		assertEquals(Level.WARN, watched.getLevel());
	}

	private static void write(File file, String text) throws IOException {
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}
}
