package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.helpers.CountingQuietWriter;
import com.fenvetra.util.org.apache.log4j.helpers.LogLog;
import com.fenvetra.util.org.apache.log4j.helpers.OptionConverter;
import com.fenvetra.util.org.apache.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * Rolls the log file over once it reaches maxFileSize, keeping maxBackupIndex backups named
 * file.1 to file.maxBackupIndex; a relative file name lies in agentLogDir.
 */
public class RollingFileAppender extends FileAppender {

	/**
	 * The directory of the log files: the system property agent.log.dir, else the working directory.
	 */
	protected String agentLogDir = System.getProperty("agent.log.dir", ".");

	/**
	 * The default is 10 MiB, which is 10485760 bytes.
	 */
	protected long maxFileSize = 10 * 1024 * 1024;

	protected int maxBackupIndex = 1;

	public RollingFileAppender() {
		super();
	}

	public RollingFileAppender(Layout layout, String filename, boolean append) throws IOException {
		super(layout, filename, append);
	}

	public RollingFileAppender(Layout layout, String filename) throws IOException {
		super(layout, filename);
	}

	public int getMaxBackupIndex() {
		return maxBackupIndex;
	}

	public long getMaximumFileSize() {
		return maxFileSize;
	}

	/**
	 * Renames file.1 to file.2 and so on, the file itself to file.1, and starts a new file.
	 */
	public void rollOver() {
		// With 0 or less, no backup is kept: the file is reopened truncated and its contents are
		// lost.
		if (maxBackupIndex > 0) {
			File oldest = logFile(fileName + "." + maxBackupIndex);
			if (oldest.exists() && !oldest.delete()) {
				LogLog.error("Could not delete backup file [" + oldest + "]");
			}
			// Renames go from the highest index down, so no backup is overwritten before it moves.
			// With 3 backups, file.3 is deleted, then file.2 becomes file.3 and file.1 becomes
			// file.2.
			for (int i = maxBackupIndex - 1; i >= 1; i--) {
				File file = logFile(fileName + "." + i);
				if (file.exists()) {
					file.renameTo(logFile(fileName + "." + (i + 1)));
				}
			}
			// The writer is closed before the live file is renamed to file.1.
			closeFile();
			logFile(fileName).renameTo(logFile(fileName + ".1"));
		}
		try {
			setFile(fileName, false, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error("setFile(" + fileName + ", false) call failed.", e);
		}
	}

	/**
	 * Opens a relative name inside agentLogDir; fileName keeps the name as given.
	 */
	@Override
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		File file = logFile(fileName);
		super.setFile(file.getPath(), append, bufferedIO, bufferSize);
		// The name is kept as given, not as resolved. With agentLogDir "logs", storing
		// "logs/a.log" would make rollOver resolve it to "logs/logs/a.log".
		this.fileName = fileName;
		// When appending, the count starts at the existing length, so the size limit covers the
		// whole file.
		if (append) {
			((CountingQuietWriter) qw).setCount(file.length());
		}
	}

	/**
	 * The constructors that take a file name open it before agentLogDir is assigned, so the
	 * property is read here as well.
	 */
	private File logFile(String name) {
		File file = new File(name);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(agentLogDir != null ? agentLogDir : System.getProperty("agent.log.dir", "."), name);
	}

	public void setMaxBackupIndex(int maxBackups) {
		this.maxBackupIndex = maxBackups;
	}

	public void setMaximumFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	/**
	 * Takes sizes such as "10KB", "5MB" or "1GB".
	 */
	public void setMaxFileSize(String value) {
		maxFileSize = OptionConverter.toFileSize(value, maxFileSize + 1);
	}

	@Override
	protected void setQWForFiles(Writer writer) {
		this.qw = new CountingQuietWriter(writer, errorHandler);
	}

	@Override
	protected void subAppend(LoggingEvent event) {
		super.subAppend(event);
		// The size is checked after writing, so a file passes maxFileSize by up to one event. A
		// null fileName means no file was opened.
		if (fileName != null && qw != null && ((CountingQuietWriter) qw).getCount() >= maxFileSize) {
			rollOver();
		}
	}
}
