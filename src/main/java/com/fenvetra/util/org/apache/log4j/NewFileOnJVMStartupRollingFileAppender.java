package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.helpers.CountingQuietWriter;
import com.fenvetra.util.org.apache.log4j.helpers.LogLog;
import com.fenvetra.util.org.apache.log4j.spi.ErrorCode;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class NewFileOnJVMStartupRollingFileAppender extends RollingFileAppender {

	/**
	 * HH is the 24-hour field, so starts twelve hours apart get different names.
	 */
	public static final String DATE_FORMAT = "yyyy_MM_dd__HH_mm_ss";
	public static final String LOG_SUFFIX = ".log";
	public static final String SEPARATOR = "_";

	//Designed to keep track of filename set in the config
	//At JVM startup, rolloverInit only needs this initial file to compute what files it should delete from the list of its companion files
	//at rollover, this initial filename is used to create subsequent files for the next JVM startup cycle
	//this should NOT be confused with file name, since at JVM startup the appender's file name variable is initialized to its current running
	//log file name
	protected String simpleFileName;

	private FileFilter fileFilter;

	public NewFileOnJVMStartupRollingFileAppender() {
		super();
		fileFilter = new LogFilter();
	}

	public NewFileOnJVMStartupRollingFileAppender(Layout layout, String filename, boolean append) throws IOException {
		super(layout, filename, append);
		fileFilter = new LogFilter();
		simpleFileName = filename;
	}

	public NewFileOnJVMStartupRollingFileAppender(Layout layout, String filename) throws IOException {
		super(layout, filename);
		fileFilter = new LogFilter();
		simpleFileName = filename;
	}

	@Override
	public void setFile(String file) {
		super.setFile(file);
		simpleFileName = file;

	}

	/**
	 * Activates the log4j appender options set
	 */
	@Override
	public void activateOptions() {
		if (fileName != null) {
			rollOverInit();
			try {

				// For "agent.log" this gives "agent.log_<timestamp>.log".
				fileName = getCurrentFileName(false);
				//If the file is changing, set the new filename, force a re-creation of the writer,
				//then update the counting writer with the new filename
				setFile(fileName, fileAppend, bufferedIO, bufferSize);
			} catch (Exception e) {
				errorHandler.error("Error while activating log options", e, ErrorCode.FILE_OPEN_FAILURE);
			}
		}
	}

	private String getCurrentFileName(boolean rollover) {
		Date today = Calendar.getInstance().getTime();
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
		String fileNameSuffix = formatter.format(today);

		StringBuilder fullFileName = new StringBuilder();

		// Rollover builds on the configured name, since fileName by then already carries an
		// earlier timestamp.
		if (rollover) {
			fullFileName.append(simpleFileName);
		} else {
			fullFileName.append(fileName);
		}

		fullFileName.append(SEPARATOR);
		fullFileName.append(fileNameSuffix);
		fullFileName.append(LOG_SUFFIX);

		return fullFileName.toString();
	}


	public void rollOverInit() {

		//TODO handle the super class' attributes that can be changed through config
		File logsDir = new File(agentLogDir);
		File[] files = logsDir.listFiles(fileFilter);

		if (files == null) {
			// An unreadable directory stops activation with a RuntimeException instead of skipping
			// cleanup.
			throw new RuntimeException("Cannot read agent logs directory [" + agentLogDir + "]");
		}

		// With 8 matching files and a limit of 5, the 3 oldest by modification time are deleted
		// below.
		if (files.length <= maxBackupIndex) {
			//not enough files in the log dir, no need to roll over
			return;
		}

		// Oldest first; files with equal modification times are all counted.
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File file1, File file2) {
				return Long.compare(file1.lastModified(), file2.lastModified());
			}
		});


		int toRemove = files.length - maxBackupIndex;

		for (int i = 0; i < toRemove; i++) {
			File file = files[i];
			if (!file.delete()) {
				LogLog.debug("could not delete file for rollover " + file.getName());
			}
		}

	} //rollOverInit

	/**
	 * Rollover to a new timestamped file and delete the oldest files
	 * beyond the backup limit
	 */
	@Override
	public void rollOver() {

		try {
			if (qw != null) {
				long size = ((CountingQuietWriter) qw).getCount();
				LogLog.debug("rolling over count=" + size);
			}

			//set our current filename to the a brand new one.
			closeFile();
			fileName = getCurrentFileName(true);
			// Append is true so a rollover within the same second adds to that second's file instead of
			// emptying it.
			setFile(getCurrentFileName(true), true, bufferedIO, bufferSize);
			rollOverInit();

		} catch (IOException e) {
			LogLog.error("setFile(" + fileName + ", true) call failed.", e);
		}
	}

	private class LogFilter implements FileFilter {

		@Override
		public boolean accept(File file) {
			// Substring match on the configured name, so rolled files carrying a timestamp match too.
			return file.getName().contains(simpleFileName);
		}
	} //class LogFilter
}
