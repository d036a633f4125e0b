package com.calretro.pacs.services.settings.service.devices;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseServiceDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.DicomService;
import com.calretro.pacs.modules.gwt.descriptors.devices.ReplicaDevice;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.DeviceEvent;
import com.calretro.pacs.services.settings.service.entitymanagers.ServicesEntityManager;

import java.util.EnumSet;
import java.util.Set;

public class BaseServiceDeviceManager {

    private static final ServicesEntityManager servicesManager = new ServicesEntityManager();

    /**
     * DicomDevice is tested before ReplicaDevice, so an object of both kinds gets only the DICOM
     * to-dos; any other type yields an empty set.
     */
    private static Set<ToDo> getInsertTodos(BaseServiceDevice device) {
        // provide the correct "to do"s here!
        final Set<ToDo> toDo = EnumSet.noneOf(ToDo.class);
        if(device instanceof DicomDevice){
            toDo.add(ToDo.STORESCPRESTART);
            toDo.add(ToDo.RECOLLECTDOTCOM);
        }else if(device instanceof ReplicaDevice){
            toDo.add(ToDo.REPLICARESTART);
        }
        return toDo;
    }

    /**
     * Deletion needs the same restarts as insertion for each device kind.
     */
    private static Set<ToDo> getDeleteTodos(BaseServiceDevice device) {
        // provide the correct "to do"s here!
        final Set<ToDo> toDo = EnumSet.noneOf(ToDo.class);
        if(device instanceof DicomDevice){
            toDo.add(ToDo.STORESCPRESTART);
            toDo.add(ToDo.RECOLLECTDOTCOM);
        }else if(device instanceof ReplicaDevice){
            toDo.add(ToDo.REPLICARESTART);
        }
        return toDo;
    }

    public static EnumSet<DicomService> getServicesFor(String deviceId) {

        EnumSet<DicomService> services = EnumSet.noneOf(DicomService.class);
        // Codes that cannot be mapped to a DicomService are printed and skipped, so the result can
        // hold fewer entries than the database rows.
        for (String service : servicesManager.getServicesForDevice(deviceId)) {
            try {
                services.add(DicomService.getByServiceCode(service));
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }

        return services;
    }

    public static void saveServices(BaseServiceDevice device, Set<ToDo> toDo, DeviceEvent event) {
        // Entries still in dbServices after the first loop are the ones no longer selected, so
        // this set is consumed as a to-delete list and must be freshly loaded per call.
        EnumSet<DicomService> dbServices = getServicesFor(device.getId());

        StringBuilder logAddedServices = new StringBuilder();
        StringBuilder logRemovedServices = new StringBuilder();
        String serviceLogSep = ",";

        // update in db the service
        // for every service in the panel (set) check if it changed from the one in dbServices
        // if it is not in dbServices (hence changed) it must be inserted
        // otherwise it must be removed from dbServices
        for (DicomService ds : device.getServices()) {
            // Matching services are removed here so that the second loop sees only services
            // dropped from the device.
            if (dbServices.contains(ds)) { // means it didn't change
                dbServices.remove(ds);
            } else {
                servicesManager.insertEntity(device.getId(), ds.getServiceCode());
                // The same to-do entries are added for every changed service; the set removes
                // duplicates, so several changes still yield one restart request.
                toDo.addAll(getInsertTodos(device));
                logAddedServices.append(ds.getServiceCode() + serviceLogSep);
            }
        }

        // now every service found in <code>dbServices</code> must be deleted from the
        // database. The deviceType might limit the number of mandatory services
        for (DicomService ds : dbServices) {
            // Mandatory services for the device type stay in the database even when missing from
            // the submitted set, and are not logged as removed.
            if (device.getType().isMandatory(ds)) {
                continue;
            }
            servicesManager.deleteEntity(device.getId(), ds.getServiceCode());
            toDo.addAll(getDeleteTodos(device));
            logRemovedServices.append(ds.getServiceCode() + serviceLogSep);
        }


        // Each service code is followed by a separator, so the trailing one is cut off; for "A,B,"
        // this gives "Added Services:A,B".
        if (logAddedServices.length() > 0) {
            String addedServices = "Added Services:"
                + logAddedServices.toString().substring(0, logAddedServices.length() - serviceLogSep.length());
            event.appendChangedValueText(addedServices);
        }
        if (logRemovedServices.length() > 0) {
            String removedServices = "Removed Services:"
                + logRemovedServices.toString().substring(0, logRemovedServices.length() - serviceLogSep.length());
            event.appendChangedValueText(removedServices);
        }
    }
}
