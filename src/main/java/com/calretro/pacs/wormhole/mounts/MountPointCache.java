/*
 * Translates a device's origin mount point into a local mount name, keeping one MountPointMap per
 * device id. Each map is loaded on first use and loaded again once it reports that its file has
 * changed. The static translate turns an unmapped mount point or a failed config read into
 * MountException.
 */
package com.calretro.pacs.wormhole.mounts;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MountPointCache {

  protected static String translate(OriginDevice device, String originMountPoint) throws MountException {
    try {
      String localMount = CACHE.translate(device.getId(), originMountPoint);
      if (localMount == null)
        throw new MountException("Mount point " + originMountPoint  + " is not mapped for " + device.getId());
      return localMount;
    } catch (IOException e) {
      throw new MountException("Loading the mount point configuration for " + device.getId() + " failed", e);
    }
  }

  private static final MountPointCache CACHE = new MountPointCache();

  Map<String, MountPointMap> deviceMap = new HashMap<>();

  private MountPointCache() {
  }

  /**
   * Returns null when no map is cached, when its file has changed since loading, or when the
   * change check throws. Any of these makes translate load the file again.
   */
  private MountPointMap get(String device) {
    MountPointMap mountMap = deviceMap.get(device);
    if (mountMap == null) return null;
    try {
      if (mountMap.isChanged()) return null;
      return mountMap;
    } catch (Throwable th) {
      return null;
    }
  }

  /**
   * Checks once without the lock and again inside the lock on deviceMap, so only one thread loads
   * and stores a fresh map per device. If the file is missing, the call throws MountException and
   * the previously cached entry stays in place.
   */
  private String translate(String device, String originMountPoint) throws IOException, MountException {
    MountPointMap mountMap = get(device);
    if (mountMap == null) {
      synchronized (deviceMap) {
        mountMap = get(device);
        if (mountMap == null) {
          mountMap = new MountPointMap(device);
          if (!mountMap.load())
            throw new MountException("No mount point mapping configured for " + device);
          deviceMap.put(device, mountMap);
        }
      }
    }
    return mountMap.get(originMountPoint);
  }

}
