package com.calretro.pacs.toolbox;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.reader.ConfigFile;

import mellevex.exception.IMException;
import mellevex.imsession.IMEnv;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BackupManagerToolbox {

	public static final int BACKUP_LIMIT_MIN = 1;

	public static final int BACKUP_LIMIT_DEFAULT = 5;

	/**
	 * Load the configuration backup limit the user wants to save.
	 *
	 * @return the number of backups.
	 */
	public static int loadLimit() {
		String cacheLimitProp = IMEnv.getConfigProperty(IMEnv.USERCONFIGBACKUP_CONF, UserConfigBackupKey.limit.toString(), String.valueOf(BACKUP_LIMIT_DEFAULT));
		int limit = 0;
		try {
			limit = Integer.valueOf(cacheLimitProp);
			// A value below the minimum falls back to the default rather than the minimum, and so
			// does a non-numeric value.
			if (limit < BACKUP_LIMIT_MIN) {
				limit = BACKUP_LIMIT_DEFAULT;
			}
		} catch (NumberFormatException ex) {
			limit = BACKUP_LIMIT_DEFAULT;
		}
		return limit;
	}

	/**
	 * Saves the new user configuration backup limit and invalidates the cache for it.
	 *
	 * @param limit
	 * @throws IMException
	 */
	public static void saveLimit(String limit) throws IMException {
		try {
			int intLimit = Integer.parseInt(limit);
			if (intLimit < BACKUP_LIMIT_MIN) {
				throw new IMException("Limit of configuration backups cannot be lower than " + BACKUP_LIMIT_MIN);
			}
		} catch (NumberFormatException ex) {
			throw new IMException("Limit of configuration backups is not a number!");
		}

		IMProperties.setValueInFile(IMEnv.USERCONFIGBACKUP_CONF, UserConfigBackupKey.limit.toString(), limit);
		IMEnv.invalidateConfingFileCache(IMEnv.USERCONFIGBACKUP_CONF);
	}

	/**
	 * Provides the list of files to be deleted to keep maximum N backups per day for the last N days and only the last
	 * backup of any day before that. The backups are expected to be organized in an inner map (innerBackups) which consists of
	 * lists of BackupItems of a "day"/date as key (YYYYMMDD). The inner lists are naturally ordered from oldest to newest.
	 *
	 * @param innerBackups
	 *            a map with "dates" (YYYYMMDD) as keys and lists of BackupItems (of one day) as values, while the
	 *            BackupItems within an inner list have to be ordered.
	 * @return a list of IDs (path to file) to be deleted.
	 */
	private static List<String> backupsToDelete(Map<String, List<BackupItem>> innerBackups) {

		int limit = loadLimit();
		String timeStamp = getTimeStamp(new Date());
		//the first 8 characters are the date (YYYYMMDD)
		String today = timeStamp.substring(0, 8);

		List<String> toDelete = new ArrayList<String>();
		int dayCount = 0;
		// Days before today keep one backup when they fall among the last limit + 1 days, with
		// today counted in that span. With limit 5 and 10 days, days at index 4 to 8 keep their
		// last file and days 0 to 3 lose all of theirs.
		int keep = limit + 1;

		Helper.DEBUG("Keep last daily backup from the last " + limit + " days plus " + limit + " backups from today. Number of days with backups: " + innerBackups.size());

		//iterate through days (oldest to newest)
		for(Entry<String, List<BackupItem>> entry: innerBackups.entrySet()) {
			List<BackupItem> backupsOfDay = entry.getValue();

			//iterate through backup files of day and mark old ones for deletion
			int keepPerDay = 0;
			boolean isToday = today.equals(entry.getKey());
			if (isToday) {
				//keep last "limit" entries from today
				keepPerDay = limit;
			} else if (dayCount >= innerBackups.size() - keep) {
				//keep only last entry (file) for "keep" days (before today) if it's within the last "keep" days
				keepPerDay = 1;
			}

			// A day with no more files than keepPerDay deletes nothing, because the loop bound is
			// then zero or negative.
			for (int i = 0; i < backupsOfDay.size() - keepPerDay; i++) {
				// The "#" number counts from the newest backup of the day, so #1 is the latest.
				Helper.INFOLOG("Delete configuration backup ID:" + backupsOfDay.get(i).getId() + ", Time:" +
						backupsOfDay.get(i).getDateString() + "_" + backupsOfDay.get(i).getTimeString() +
					   ", #" + (backupsOfDay.size() - i) + " backup of " + (isToday ? "Today" : "day #" + (innerBackups.size() - dayCount - 1)) + ".");
				toDelete.add(backupsOfDay.get(i).getId());
			}
			dayCount++;
		}

		return toDelete;
	}

	/**
	 * Collects all backups to be deleted to keep maximum N backups per day for the last N days and only the last
	 * backup of any day before that.
	 *
	 * @param backups
	 * @return a list of IDs of the backups to be deleted.
	 */
	public static List<String> collectBackupsToDelete(Map<String, Date> backups) {
		//prepare the backups to be sorted
		List<BackupItem> backupItems = new ArrayList<BackupItem>();
		for (Entry<String, Date> entry : backups.entrySet()) {
			String dateTimeString = getTimeStamp(entry.getValue());
			String dateString = dateTimeString.substring(0, 8);
			String timeString = dateTimeString.substring(8);
			backupItems.add(new BackupItem(dateString, timeString, entry.getKey()));
		}
		// Sorting before grouping puts the keys of the linked map in chronological order and each
		// day's list oldest first, as backupsToDelete expects.
		Collections.sort(backupItems);

		// build inner map for day backup deletion
		Map<String, List<BackupItem>> innerBackups = new LinkedHashMap<>();
		for(BackupItem backup: backupItems) {
			if (!innerBackups.containsKey(backup.getDateString())) {
				innerBackups.put(backup.getDateString(), new ArrayList<>());
			}
			innerBackups.get(backup.getDateString()).add(backup);
		}

		// get the list of backups/files to delete
		return backupsToDelete(innerBackups);
	}

	public static String getBackupBaseFileName(String filename) {
		return filename + ".save_";
	}

	public static String getTimeStamp(Date date) {
		// Produces 17 digits: yyyyMMdd, HHmmss and milliseconds, for example 20240102093000123.
		// The first 8 are the date and the rest the time.
		return String.format("%1$tY%<tm%<td%<tH%<tM%<tS%<tL", date);
	}

	/**
	 * Creates a new config file to backup a configuration file at the current time
	 * right now.
	 *
	 * @param configFile
	 *            the configuration file to backup
	 * @return configFile for the backup.
	 */
	public static ConfigFile createConfigFileBackup(ConfigFile configFile) {
		return createConfigFileBackup(configFile, new Date());
	}

	public static ConfigFile createConfigFileBackup(ConfigFile configFile, Date date) {
		String timeStamp = getTimeStamp(date);
		String baseBckFileName = getBackupBaseFileName(configFile.getShortName());
		String bckFileName = baseBckFileName + timeStamp;

		//create file and ensure uniqueness of its name
		ConfigFile bckFile = configFile.resolveSibling(bckFileName + ".xml");
		// Appending "1" until the name is free keeps the 17-digit timestamp prefix intact, so
		// deleteOldSaveFiles still recognises the file.
		while (bckFile.exists()) {
			bckFileName += "1";
			bckFile = configFile.resolveSibling(bckFileName + ".xml");
		}
		return bckFile;
	}

	/**
	 * Delete all old configuration backups in the specified config file's directory.
	 *
	 * @param configFile
	 *            an arbitrary file in the directory to check for old backups
	 * @throws OwnXMLParseException
	 */
	public static void deleteOldSaveFiles(ConfigFile configFile) throws OwnXMLParseException {
		File configDir = configFile.getParent();
		String baseBckFileName = getBackupBaseFileName(configFile.getShortName());

		if (!configDir.isDirectory()) {
			return;
		}

		File[] list = configDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith(baseBckFileName);
			}
		});

		// needs to be naturally ordered to build inner map for day backup deletion
		Arrays.sort(list);

		// build inner map for day backup deletion
		Map<String, List<BackupItem>> innerBackups = new LinkedHashMap<>();
		for (File file : list) {
			String filename = file.getName();
			// check the extracted time that the file is of SAVE_BACKUP type
			if (filename.length() < baseBckFileName.length() + 17 + ".xml".length()) {
				continue; // definitely not -- too short
			}
			String dateTimeString = file.getName().substring(baseBckFileName.length(), baseBckFileName.length() + 17);
			if (!dateTimeString.matches("[0-9]+")) {
				continue; // not "time", check the next file
			}
			String dateString = dateTimeString.substring(0, 8);
			String timeString = dateTimeString.substring(8);
			if (!innerBackups.containsKey(dateString)) {
				innerBackups.put(dateString, new ArrayList<>());
			}
			// The absolute path is the id, so the later delete can open the file directly.
			innerBackups.get(dateString).add(new BackupItem(dateString, timeString, file.getAbsolutePath()));
		}

		// get the list of files to delete
		List<String> toDelete = backupsToDelete(innerBackups);
		for (String id: toDelete) {
			File backupToDelete = new File(id);
			// A failed delete is only logged; the remaining files are still processed.
			boolean success = backupToDelete.delete();
			if (!success) {
				Helper.ERRORLOG("Failed to delete old backup file " + id);
			}
		}
	}
}
