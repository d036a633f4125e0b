/*
 * Builds Location objects from stored location entities, either all of them or those linked to a
 * user, and decides whether a user must pick a location. That decision takes the user's access
 * setting first, then the setting of the user's group, then an enabled flag in a location.conf
 * properties file. isLocationNeededForAnyUser applies the same decision to each access entity
 * until one says yes. The four entity managers are supplied once through the constructor and
 * shared by all methods.
 */
package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntityManager;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntityManager;

import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationToolbox {

    private LocationEntityManager locationEntityManager;

    private AccessEntityManager accessEntityManager;
    private GroupEntityManager groupEntityManager;

    private UserLocationEntityManager userLocationEntityManager;

    public LocationToolbox(LocationEntityManager locationEntityManager, AccessEntityManager accessEntityManager,
                           GroupEntityManager groupEntityManager, UserLocationEntityManager userLocationEntityManager) {
        this.locationEntityManager = locationEntityManager;
        this.accessEntityManager = accessEntityManager;
        this.groupEntityManager = groupEntityManager;
        this.userLocationEntityManager = userLocationEntityManager;
    }

    /**
     * Resolves each user-location link through getLocationById. A null list gives an empty result
     * and null links are skipped. A link whose location no longer exists is logged and left out
     * rather than failing the whole call.
     */
    public List<Location> getLocationsForUser(String userId){
        final List<Location> locations = new ArrayList<>();

        final List<UserLocationEntity> userLocationEntities = userLocationEntityManager.findByUserId(userId);

        if(userLocationEntities == null) return locations;

        for(UserLocationEntity ule : userLocationEntities){
            if(ule == null) continue;

            try {
                final Location location = getLocationById(ule.getLocationId());
                locations.add(location);
            } catch (NotFoundException nfe) {
                Helper.ERRORLOG(nfe.getMessage());
            }

        }
        return locations;
    }

    /**
     * Throws NotFoundException when the manager returns null for the id; otherwise converts the
     * entity through getLocation.
     */
    public Location getLocationById(int locationId) throws NotFoundException {
        final LocationEntity locationEntity = locationEntityManager.getLocationEntityById(locationId);

        if (locationEntity == null) {
            throw new NotFoundException("Location with location id (" + locationId + ") was not found!");
        }

        return getLocation(locationEntity);
    }

    /**
     * Returns every stored entity converted, with no filtering on the deleted flag; a null or
     * empty entity list gives an empty list.
     */
    public List<Location> getAllLocations()
    {
        final List<Location> locations = new ArrayList<>();

        final List<LocationEntity> locationEntities = locationEntityManager.getLocationEntities();
        if(locationEntities == null || locationEntities.isEmpty()) return locations;

        for(LocationEntity le : locationEntities)
        {
            locations.add(getLocation(le));
        }
        return locations;
    }


    /**
     * Copies the entity's fields one to one into a new Location, including the deleted flag.
     */
    private Location getLocation(LocationEntity locationEntity){
        final Location location = new Location(locationEntity.getId(), locationEntity.getName(),
                locationEntity.getLabel(), locationEntity.getAddress(),
                locationEntity.getCity(), locationEntity.getState(),
                locationEntity.getZipCode(), locationEntity.getDeleted());
        return location;
    }


    /**
     * Yes or No on the user's access entity is decisive; any other value falls through to the
     * group and then the file. Throws NotFoundException when the user has no access entity.
     */
    public boolean isLocationNeededForUser(String userId) throws NotFoundException {
        AccessEntity accessEntity = accessEntityManager.getAccessByUserId(userId);
        if (null == accessEntity) {
            throw new NotFoundException("User \"" + userId + "\" not found!");
        }

        if (accessEntity.getLocationNeeded() == IMTypeyd.Value.Yes)
        {
            return true;
        } else if (accessEntity.getLocationNeeded() == IMTypeyd.Value.No)
        {
            return false;
        }

        // Neither set on the user: fall back to the group, then to the configuration
        GroupEntity groupEntity = groupEntityManager.getGroupEntityById(accessEntity.getGroupId());
        // A missing group is treated like a group with no Yes or No setting, so the configuration
        // decides.
        if (null != groupEntity) {
            if (groupEntity.getLocationNeeded() == IMTypeyd.Value.Yes) {
                return true;
            } else if (groupEntity.getLocationNeeded() == IMTypeyd.Value.No) {
                return false;
            }
        }

        // The file is read again on every call that reaches this point, from the CONF directory
        // and from cfg under CASES_HOME.
        DualPropsConfigReader cfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + "location.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + "location.conf");
        Properties props = cfg.getProperties();

        String enable = props.getProperty("enabled", "no");
        // Only the exact lowercase value yes enables it: a missing property defaults to no, and
        // values such as Yes or true give false.
        return "yes".equals(enable);
    }

    /**
     * Stops at the first user who needs a location. A user whose lookup throws NotFoundException
     * is skipped after its stack trace is printed, so that user cannot make the result true. Each
     * user with no Yes or No at user or group level causes another read of the configuration file.
     */
    public boolean isLocationNeededForAnyUser()
    {
        List<AccessEntity> accessEntities = accessEntityManager.getAccessEntities();
        for(AccessEntity entity : accessEntities)
        {
            try {
                if(isLocationNeededForUser(entity.getUserId()))
                {
                    return true;
                }
            } catch (NotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
