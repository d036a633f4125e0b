/*
 * Builds the list of replica devices once per process from the device settings, keeping a set of
 * their ids for fast membership checks. Every later call to get returns that first load.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.services.settings.service.toolbox.DeviceSettingException;
import com.calretro.pacs.services.settings.service.toolbox.DevicesToolbox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ReplicaDeviceList {
  static ReplicaDeviceList theList = null;

  ArrayList<ReplicaDevice> devices = new ArrayList<>();
  HashSet<String> ids = new HashSet<>();

  public static ReplicaDeviceList get() throws DeviceSettingException {
    if (theList == null) theList = new ReplicaDeviceList();
    return theList;
  }

  ReplicaDeviceList() throws DeviceSettingException {
    super();

    // A null result from the settings leaves both collections empty, so callers see no replicas
    // instead of an exception.
    List<ReplicaDevice> replicas = DevicesToolbox.getReplicaDevices();
    if (replicas != null) {
      for (ReplicaDevice replica : replicas) {
        devices.add(replica);
        ids.add(replica.getId());
      }
    }
  }

  public List<ReplicaDevice> getReplicaDevices() { return devices; }

  public boolean isReplicaDevice(String id) {
    return ids.contains(id);
  }
}
