/*
 * Holds one device's mapping from origin mount points to local mount names, read from and written
 * to a key="value" file. load fills the map and records the file's modification time. isChanged
 * compares the file's current time against that record, but only once per monitor interval, and
 * returns the remembered answer in between. save writes the entries back in insertion order, and
 * delete removes the file.
 */
package com.calretro.pacs.wormhole.mounts;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MountPointMap extends LinkedHashMap<String, String> {

  private static final long serialVersionUID = 1L;

  // check every ten seconds;
  private static int monitorIntervalSeconds = 10;
  /**
   * Affects only checks scheduled after the next load or isChanged call, because nextCheck is
   * computed from the value at that moment.
   */
  public static void setMonitorIntervalSeconds(int seconds) {
    monitorIntervalSeconds = seconds;
  }

  public static final String MOUNT_CFG_SUFFIX = ".mounts.cfg";

  String      device;
  Path        configFile;
  FileTime    lastModified;
  Instant     nextCheck;
  boolean     lastChanged;


  public MountPointMap(String device) {
    super();
    this.device = device;
    // For device X the file is <DICOM_VAR>/devices/X.mounts.cfg.
    this.configFile = Paths.get(IMEnvBase.getEnv("DICOM_VAR")).resolve("devices").resolve(device + MOUNT_CFG_SUFFIX);
    this.lastModified = null;
    // Starting nextCheck at now makes the first isChanged call look at the file.
    this.nextCheck = Instant.now();
    this.lastChanged = false;
  }

  /**
   * Returns false without reading when the file does not exist, leaving the map empty because it
   * was cleared first. A line /data/a="mnt1" maps /data/a to mnt1. A repeated key overwrites the
   * value but keeps its first position.
   */
  public boolean load() throws IOException {
    clear();
    Pattern commentPattern = Pattern.compile("^\\s*#");
    Pattern settingPattern = Pattern.compile("^\\s*(.*)\\s*=\\s*\"(.*)\"");
    // A reload counts as fresh: lastChanged is reset, and the next disk check comes one interval
    // after loading.
    nextCheck = Instant.now().plusSeconds(monitorIntervalSeconds);
    lastChanged = false;
    if (!Files.exists(configFile)) return false;
    lastModified = Files.getLastModifiedTime(configFile);
    try (BufferedReader br = new BufferedReader(new FileReader(configFile.toFile()))) {
      String line = null;
      while (null != (line = br.readLine())) {
        if (commentPattern.matcher(line).matches()) continue;
        Matcher settingMatcher = settingPattern.matcher(line);
        if (settingMatcher.matches()) {
          String key   = settingMatcher.group(1);
          String value = settingMatcher.group(2);
          put(key, value);
        } else Helper.ERRORLOG("unrecognized line '" + line + "' in mount map configuration file for " + device);
      }
    }
    return true;
  }

  public void save() throws IOException {
    try (FileWriter fw = new FileWriter(configFile.toFile())) {
      for (Map.Entry<String, String> entry : entrySet()) {
        // Uses the same key="value" form that load parses.
        fw.write(String.format("%s=\"%s\"\n", entry.getKey(), entry.getValue()));
      }
    }
  }

  public boolean delete() throws IOException {
    return Files.deleteIfExists(configFile);
  }

  public boolean isChanged() throws IOException {
    // With a 10-second interval, calls within 10 seconds of the last check return the remembered
    // answer without touching the disk.
    if (Instant.now().isBefore(nextCheck)) return lastChanged;
    Helper.DEBUG("MountPointMap", "Check if " + configFile + " changed [" + nextCheck + "]");
    nextCheck = Instant.now().plusSeconds(monitorIntervalSeconds);
    try {
      FileTime modified = Files.getLastModifiedTime(configFile);
      Helper.DEBUG("MountPointMap", "compare(" + modified + "," + lastModified + ") = " + modified.compareTo(lastModified));
      // Any difference in modification time, earlier or later, counts as a change.
      lastChanged = modified.compareTo(lastModified) != 0;
    } catch (NoSuchFileException e) {
      Helper.DEBUG("MountPointMap", "compare(null," + lastModified + ")");
      // A missing file counts as a change only if an earlier successful load recorded a
      // modification time.
      lastChanged = lastModified != null;
    }
    return lastChanged;
  }

}
