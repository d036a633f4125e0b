/*
 * Resolves an origin mount point to its local mount name once, at construction, and throws
 * MountException when no mapping exists.
 */
package com.calretro.pacs.wormhole.mounts;

import com.calretro.pacs.modules.gwt.descriptors.devices.OriginDevice;

public class RemoteMountPoint {

  private String local;

  public RemoteMountPoint(OriginDevice device, String originMountPoint) throws MountException {
    local = MountPointCache.translate(device, originMountPoint);
  }

  public String getLocal() {
    return local;
  }


}
