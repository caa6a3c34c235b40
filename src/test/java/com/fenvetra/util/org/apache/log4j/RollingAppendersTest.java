/*
 * Runs the rolling appenders against a temporary folder that each test sets as agent.log.dir.
 * AppDynamicsRollingFileAppender writes prefix.timestamp.index.log files, and
 * NewFileOnJVMStartupRollingFileAppender writes prefix_timestamp.log files. Appenders are built
 * either by PropertyConfigurator from a Properties object or by hand through setters and
 * activateOptions. The assertions compare the folder listing and the file contents.
 */
package com.fenvetra.util.org.apache.log4j;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * AppDynamicsRollingFileAppender keeps static state per file prefix, so each test has its own.
 */
public class RollingAppendersTest {

	/**
	 * The expected file text ends each line with the platform separator, as the layout writes it.
	 */
	private static final String NL = System.getProperty("line.separator");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void logIntoTheFolder() {
		// Set before any appender exists, because RollingFileAppender reads agent.log.dir when it
		// is constructed and places relative file names there.
		System.setProperty("agent.log.dir", folder.getRoot().getPath());
	}

	@Test
	public void appDynamicsConfiguringDeletesTheOldestSetsAndWritesIndexZero() throws IOException {
		// With MaxBackupIndex 2, the two newer earlier timestamp sets for p survive. The oldest
		// set goes, with both of its files, and the q file stays because it has another prefix.
		String[] older = {"p.2020_01_01__00_00_00.0.log", "p.2020_01_01__00_00_00.1.log",
				"p.2020_01_02__00_00_00.0.log", "p.2020_01_03__00_00_00.0.log", "q.2020_01_01__00_00_00.0.log"};
		for (String name : older) {
			folder.newFile(name);
		}
		configure("rolling.p", AppDynamicsRollingFileAppender.class, "p.log", "2").info("hello");

		// timeStampString is static, so it names the files of the appender just configured.
		String current = "p." + AppDynamicsRollingFileAppender.timeStampString + ".0.log";
		assertEquals(set(current, older[2], older[3], older[4]), names());
		assertEquals("INFO - hello" + NL, read(current));
	}

	@Test
	public void appDynamicsLoggingPastMaxFileSizeMovesToTheNextIndexAndDeletesOldOnes() throws IOException {
		Logger logger = logPastTenBytes(new AppDynamicsRollingFileAppender(), "r.log");
		for (int i = 1; i <= 4; i++) {
			logger.info("line " + i);
		}

		// Each line of at least 14 bytes passes the 10-byte limit, so each write moves on to the
		// next index. After four lines, index 3 holds the last line and index 4 is open. Indexes 1
		// and 2 are gone while index 0 is kept.
		assertEquals(set(appDynamicsName("r", 0), appDynamicsName("r", 3), appDynamicsName("r", 4)), names());
		assertEquals("INFO - line 4" + NL, read(appDynamicsName("r", 3)));
	}

	@Test
	public void appDynamicsMaxBackupIndexBeforeFileStillWrites() {
		AppDynamicsRollingFileAppender appender = new AppDynamicsRollingFileAppender();
		appender.setMaxBackupIndex(1);
		appender.setFile("m.log");
		appender.setLayout(new SimpleLayout());
		appender.activateOptions();

		assertEquals(set(appDynamicsName("m", 0)), names());
	}

	@Test
	public void newFileOnStartupDeletesTheOldestFilesAndWritesATimestampedOne() throws IOException {
		String[] older = {"n.log_1.log", "n.log_2.log", "n.log_3.log"};
		for (int i = 0; i < older.length; i++) {
			// The times fall 1000, 2000 and 3000 seconds after the epoch, so n.log_1.log is the
			// oldest.
			folder.newFile(older[i]).setLastModified(1000000L * (i + 1));
		}
		configure("rolling.n", NewFileOnJVMStartupRollingFileAppender.class, "n.log", "2").info("hello");

		Set<String> names = names();
		// Only the two newer earlier files remain, plus one new file named with the start
		// timestamp.
		assertTrue(names.remove(older[1]) && names.remove(older[2]));
		assertEquals(1, names.size());
		String current = names.iterator().next();
		assertTrue(current, current.matches("n\\.log_\\d{4}_\\d\\d_\\d\\d__\\d\\d_\\d\\d_\\d\\d\\.log"));
		assertEquals("INFO - hello" + NL, read(current));
	}

	@Test
	public void newFileOnStartupRollingOverKeepsEveryLineAndDeletesTheOldestFiles() throws IOException {
		String[] older = {"o.log_0.log", "o.log_1.log"};
		for (int i = 0; i < older.length; i++) {
			folder.newFile(older[i]).setLastModified(1000000L * (i + 1));
		}
		Logger logger = logPastTenBytes(new NewFileOnJVMStartupRollingFileAppender(), "o.log");
		logger.info("line 1");
		logger.info("line 2");

		// The older files are empty and sort before the timestamped ones.
		Set<String> names = new TreeSet<String>(names());
		// Read in name order, the files together must hold each line once, so rolling over neither
		// lost nor repeated a line.
		assertFalse(names.contains(older[0]));
		StringBuilder logged = new StringBuilder();
		for (String name : names) {
			logged.append(read(name));
		}
		assertEquals("INFO - line 1" + NL + "INFO - line 2" + NL, logged.toString());
	}

	@Test
	public void newFileOnStartupRefusesAMissingFolder() {
		String missing = new File(folder.getRoot(), "missing").getPath();
		// Points agent.log.dir at a folder that is never created, before the constructor below
		// reads it.
		System.setProperty("agent.log.dir", missing);
		NewFileOnJVMStartupRollingFileAppender appender = new NewFileOnJVMStartupRollingFileAppender();
		appender.setFile("x.log");

		RuntimeException refused = assertThrows(RuntimeException.class, appender::activateOptions);
		assertEquals("Cannot read agent logs directory [" + missing + "]", refused.getMessage());
	}

	/**
	 * The logger logs at INFO to appender A only, and with additivity false nothing reaches the
	 * root appenders. SimpleLayout makes each line read "INFO - message".
	 */
	private static Logger configure(String loggerName, Class appenderClass, String file, String maxBackupIndex) {
		Properties props = new Properties();
		props.setProperty("log4j.logger." + loggerName, "INFO, A");
		props.setProperty("log4j.additivity." + loggerName, "false");
		props.setProperty("log4j.appender.A", appenderClass.getName());
		props.setProperty("log4j.appender.A.File", file);
		props.setProperty("log4j.appender.A.MaxBackupIndex", maxBackupIndex);
		props.setProperty("log4j.appender.A.layout", SimpleLayout.class.getName());
		PropertyConfigurator.configure(props);
		return LogManager.getLogger(loggerName);
	}

	/**
	 * A logger of its own writing only to the appender, with MaxBackupIndex 2 and a 10-byte MaxFileSize.
	 */
	private static Logger logPastTenBytes(RollingFileAppender appender, String file) {
		appender.setFile(file);
		appender.setMaxBackupIndex(2);
		appender.setMaximumFileSize(10);
		appender.setLayout(new SimpleLayout());
		// Called last, after the name, limits and layout are set.
		appender.activateOptions();
		Logger logger = LogManager.getLogger("rolling." + file);
		logger.setAdditivity(false);
		logger.addAppender(appender);
		return logger;
	}

	private static String appDynamicsName(String prefix, int index) {
		// Uses the same static timestamp as the files the appender created.
		return prefix + "." + AppDynamicsRollingFileAppender.timeStampString + "." + index + ".log";
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	private Set<String> names() {
		// Only the names are compared, in any order.
		return set(folder.getRoot().list());
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
	}
}
