package com.fenvetra.util.org.apache.log4j;

import com.fenvetra.util.org.apache.log4j.helpers.LogLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A specialized log file appender that allows the log files to be rolled over and deleted based on the timestamp of
 * the log file currently being created.
 */
public class AppDynamicsRollingFileAppender extends RollingFileAppender {
	/**
	 * Any value of the system property enables debug output, even an empty one.
	 */
	private static final boolean DEBUG = System.getProperty("appdynamics.rolling.file.appender.debug") != null;
	/**
	 * Static, so every instance shares one timestamp; setDatePattern changes it for all of them.
	 */
	static String timeStampString = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
	//TODO this really should be initialized when we load the log appender file. Right now it gets initialized once we call setMaxBackupIndex()
	private static Map<String, Integer> maxBackupIndexSet = new ConcurrentHashMap<String, Integer>();
	/**
	 * Keyed by log name prefix so instances writing the same prefix share one running index.
	 */
	private static Map<String, Integer> currentIndex = new ConcurrentHashMap<String, Integer>();
	private String configFilename = null;
	private String lognamePrefix;
	private boolean rolled = false;
	private boolean maxBackupIndexGiven = false;
	private Set<String> closedNames = Collections.synchronizedSet(new HashSet<String>());

	public AppDynamicsRollingFileAppender() {
		super();
	}

	public AppDynamicsRollingFileAppender(Layout layout, String filename, boolean append) throws IOException {
		super(layout, filename, append);
	}

	public AppDynamicsRollingFileAppender(Layout layout, String filename) throws IOException {
		super(layout, filename);
	}

	/**
	 * Unboxes the stored value, so it throws NullPointerException until setMaxBackupIndex has
	 * registered this prefix.
	 */
	public int getCurrentIndex() {
		return currentIndex.get(lognamePrefix);
	}

	public void setDatePattern(String pattern) {
		timeStampString = new SimpleDateFormat(pattern).format(new Date());
	}

	@Override
	public void setEncoding(String encoding) {
		super.setEncoding(encoding);
	}

	@Override
	public void setFile(String configName) {

		if (DEBUG) {
			System.out.println("setting filename: " + configName);
		}
		// Setting the same name again does nothing, so files are not rolled twice.
		if (configFilename == null || !configFilename.equals(configName)) {
			configFilename = configName;

			//remove .log extension
			lognamePrefix = configFilename;
			// For example, "agent.log" gives the prefix "agent".
			if (configFilename.endsWith(".log")) {
				lognamePrefix = configFilename.substring(0, configFilename.length() - ".log".length());
			}
			//reuse the backup index already registered for this log name prefix
			if (maxBackupIndexSet.get(lognamePrefix) != null) {
				setMaxBackupIndex(maxBackupIndexSet.get(lognamePrefix));
			} else if (maxBackupIndexGiven) {
				//a limit given before the file name is registered now that the prefix is known
				setMaxBackupIndex(maxBackupIndex);
			}

			rollFilesets();
		}

	}

	@Override
	public void setMaxBackupIndex(int maxBackups) {
		super.setMaxBackupIndex(maxBackups);
		maxBackupIndexGiven = true;
		// Only the first call for a prefix records the limit and resets its index to 0; later
		// calls change only the superclass limit.
		if (!isMaxBackupIndexSet() && lognamePrefix != null) {
			maxBackupIndexSet.put(lognamePrefix, maxBackups);
			currentIndex.put(lognamePrefix, 0);
			rollFilesets();
		}

		if (DEBUG) {
			System.out.println("Max backup index set to :" + maxBackups);
		}
	}

	@Override
	public void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		super.setFile(fileName, append, bufferedIO, bufferSize);
	}

	/**
	 * Moves to the next file index, deletes the backups beyond maxBackupIndex
	 * and calls setFile to point the system at the new file.
	 */
	@Override
	public void rollOver() {

		// The index is raised before deleting so deleteOldFiles counts the new file among the kept
		// ones.
		currentIndex.put(lognamePrefix, currentIndex.get(lognamePrefix) + 1);

		deleteOldFiles();
		try {
			super.setFile(generateFileName(getCurrentIndex()), fileAppend, bufferedIO, bufferSize);
		} catch (IOException e) {
			LogLog.error("Error setting file", e);
		}
	}

	private void deleteOldFiles() {
		File logDir = new File(agentLogDir);
		// Deletes indices from 1 up to current minus maxBackupIndex; with index 7 and limit 5 it
		// removes 1 and 2 and keeps 3 to 7.
		for (int i = 1; i < getCurrentIndex() - maxBackupIndex + 1; i++) {
			String file2delete = generateFileName(i);
			File file = new File(logDir.getAbsolutePath() + File.separator + file2delete);
			if (file.exists()) {
				if (!file.delete()) {
					LogLog.error("Could not delete backup file [" + file + "]");
				}
			}
		}
	}


	private boolean isMaxBackupIndexSet() {
		return lognamePrefix != null && maxBackupIndexSet.get(lognamePrefix) != null;
	}

	private String generateFileName(int index) {
		// For prefix "agent" and index 3 this gives "agent.<timestamp>.3.log", the four
		// dot-separated parts rollFilesets groups by.
		String path = lognamePrefix + "." + timeStampString + "." + index + ".log";
		if (DEBUG) {
			System.out.println("Generating filename:" + path);
		}

		return path;
	}

	private void rollFilesets() {
		if (DEBUG) {
			System.out.println("closed names=" + closedNames + "  my log name=" + lognamePrefix);
		}
		if (closedNames.contains(lognamePrefix)) {
			closedNames.remove(lognamePrefix);
			return;
		}
		// Runs at most once per instance and only after both file name and backup limit are known,
		// whichever setter comes last.
		if (configFilename != null && isMaxBackupIndexSet() && !rolled) {
			/* We only want to get called once, and never again */
			super.setFile(generateFileName(getCurrentIndex()));
			rolled = true;
			if (DEBUG) {
				System.out.println("\n\nLog file prefix " + lognamePrefix + " max backup: " + maxBackupIndex + " max set? " + maxBackupIndexSet);
			}

			//filter only on files of this type
			if (DEBUG) {
				System.out.println("Agent log dir: " + agentLogDir);
			}
			File logsDir = new File(agentLogDir);
			// Prefix match only, so files of a longer name that starts with this prefix are also
			// listed.
			File[] files = logsDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith(lognamePrefix);
				}
			});

			if (DEBUG) {
				System.out.println(files);
				if (files != null) {
					for (File file : files) {
						System.out.println(file.getAbsolutePath());
					}
				}
			}

			if (files == null || files.length == 0) {
				return;
			}

			//sort based on filename - increasing
			List<File> fileList = Arrays.asList(files);
			// Within one prefix, the timestamp pattern sorts lexically in time order, so older
			// sets come first.
			Collections.sort(fileList, new Comparator<File>() {
				public int compare(File file1, File file2) {
					return file1.getName().compareTo(file2.getName());
				}
			});

			if (DEBUG) {
				System.out.println("Sorted files: ");
				for (File file : fileList) {
					System.out.println(file.getAbsolutePath());
				}
			}

			List<List<File>> fileGroups = new LinkedList<List<File>>();
			List<File> currentList = new LinkedList<File>();
			fileGroups.add(currentList);

			for (File file : fileList) {
				if (currentList.isEmpty()) {
					currentList.add(file);
					continue;
				}
				File lastFile = currentList.get(currentList.size() - 1);

				String[] lastSplit = lastFile.getName().split("\\.");
				String[] currentSplit = file.getName().split("\\.");
				//name.timestamp.index.log (there are 4 parts)
				//need to see if the fileset is the same. So group files based on each fileset
				if (lastSplit.length == 4 && currentSplit.length == 4
					&& lastSplit[0].equals(currentSplit[0])
					&& lastSplit[1].equals(currentSplit[1])
					&& lastSplit[3].equals(currentSplit[3])) {

					currentList.add(file);

				} else {
					//start a new given that the fileset does not match the last file
					currentList = new LinkedList<File>();
					currentList.add(file);
					fileGroups.add(currentList);
				}
			}

			if (DEBUG) {
				System.out.println("File groups");
				for (List<File> fileGroup : fileGroups) {
					System.out.println("----------");
					for (File file : fileGroup) {
						System.out.println(file.getAbsolutePath());
					}
				}

				System.out.println("------------------------------");
			}

			// Removes groups minus limit of the oldest sets; with 6 sets and limit 5 it removes 1.
			int deleteGroupsCount = fileGroups.size() - maxBackupIndex;
			int count = 0;
			//delete the oldest filesets beyond the backup limit
			while (deleteGroupsCount > 0){
				List<File> files2delete = fileGroups.get(count++);
				if (DEBUG) {
					System.out.println("Files to delete:");
					for (File file : files2delete) {
						System.out.println(file.getAbsolutePath());
					}
				}

				for (File file : files2delete) {
					file.delete();
				}
				deleteGroupsCount--;
			}


			if (DEBUG) {
				System.out.println("\n\n");
			}
		}
	}

	@Override
	protected void reset() {
		if (DEBUG) Thread.dumpStack();
		super.reset();
	}

	@Override
	protected void closeFile() {
		if (DEBUG) Thread.dumpStack();
		super.closeFile();
	}
}
