/*
 * Checks that a device's mapped local mounts are usable inside the DICOM repository. Each mount
 * must be listed in repository.cfg, exist as a directory, hold a repositorypart.cfg and the
 * expected test file under tmp, and refuse writes. validate runs through every entry and collects
 * messages instead of stopping, so the caller gets all problems at once. getLocalMountPoints
 * supplies the configured mount names used by the first check.
 */
package com.calretro.pacs.wormhole.mounts;

import mellevex.repohandler.Repository;
import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MountPointMapValidator {

  /**
   * Reads mountPoints from repository.cfg and splits it on backslashes, so a\b gives [a, b]. An
   * empty or absent value yields a single empty string, which validate resolves to the repository
   * directory itself.
   */
  public static List<String> getLocalMountPoints(Path repoRoot) {
    Path repositoryCfg = repoRoot.resolve("repository.cfg");
    IMProperties config = new IMProperties();
    config.readUniversal(repositoryCfg.toString());
    String mounts = config.getProperty("mountPoints", "").trim();
    if (mounts.isEmpty()) {
      List<String> mountPoints = new ArrayList<String>(1);
      mountPoints.add("");
      return mountPoints;
    }
    return Arrays.asList(mounts.split("\\\\"));
  }

  /**
   * Checks if every configured mount point has a repositorypart.cfg
   * and if every mount mapped is available in the local system configuration.
   * Every mount is checked to be read-only by trying to write a file into its directory tmp.
   * @return a list of error messages for those mounts not correctly configured; <tt>null</tt> if all is well.
   */
  public List<String> validate(String device, List<ValidatorParam> entries) {
    List<String> errors = new ArrayList<String>();
    Path dicomRepository = Paths.get(Repository.DICOM.getLocation());
    Set<String> localMounts = new HashSet<String>();
    localMounts.addAll(getLocalMountPoints(dicomRepository));
    for (ValidatorParam entry : entries) {
      Path mountPath = dicomRepository.resolve(entry.localMount.getLocal());
      // An unlisted mount is reported but still checked further. The later checks each skip the
      // rest of the entry on failure.
      if (!localMounts.contains(entry.localMount.getLocal())) {
        errors.add(String.format("'%s' ('%s' at %s) is not configured as a mount point", entry.localMount.getLocal(), entry.originalMount, entry.device));
      }
      if (!Files.isDirectory(mountPath)) {
        errors.add(String.format("mount '%s' ('%s' at %s) is not a directory", entry.localMount.getLocal(), entry.originalMount, entry.device));
        continue;
      }
      Path repoPartCfg = mountPath.resolve("repositorypart.cfg");
      if (!Files.isRegularFile(repoPartCfg)) {
        errors.add(String.format("repositorypart.cfg does not exist in '%s' ('%s' at %s)",  entry.localMount.getLocal(), entry.originalMount, entry.device));
        continue;
      }
      Path testFile = mountPath.resolve("tmp").resolve(entry.testFile);
      if (!Files.isRegularFile(testFile)) {
        errors.add(String.format("test file %s does not exist in '%s' ('%s' at %s)",  entry.testFile, entry.localMount.getLocal(), entry.originalMount, entry.device));
        continue;
      }
      // The time and counter make the probe name unique, so it does not match an existing file
      // that the finally block would then delete.
      Path checkFile = mountPath.resolve("tmp").resolve("validator." + System.currentTimeMillis() + "." + Helper.getCounter());
      try {
        // A failed write is the expected result on a read-only mount, so its exception is dropped.
        // Only whether the file exists afterwards decides the outcome.
        try {
          Files.writeString(checkFile, checkFile.getFileName().toString());
        } catch (IOException e) {
          // ignore
        }
        if (Files.exists(checkFile)) {
          errors.add(String.format("mount '%s' ('%s' at %s) is not mounted in read-only",  entry.localMount.getLocal(), entry.originalMount, entry.device));
        }
      } finally {
        // Removes the probe if the write got through, so a writable mount is left without it.
        try {
          Files.deleteIfExists(checkFile);
        } catch (IOException e) {
          // ignore
        }
      }
    }
    return errors.isEmpty() ? null : errors;
  }
}
