package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.exception.usermanager.AlreadyExistsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.user.Location;
import com.calretro.pacs.services.usermanager.client.GetLocationsResult;
import com.calretro.pacs.services.usermanager.service.entities.AccessEntity;
import com.calretro.pacs.services.usermanager.service.entities.GroupEntity;
import com.calretro.pacs.services.usermanager.service.entities.LocationEntity;
import com.calretro.pacs.services.usermanager.service.entities.UserLocationEntity;

import mellevex.imsession.IMEnvBase;
import mellevex.types.enumeration.IMTypeyd;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Location lookups for users, plus the rule that decides whether a user must choose a location.
 */
public class LocationToolbox extends UserBaseToolbox {

    /**
     * Returns all locations that assigned to user
     *
     * @param userId - user id - not null
     * @return List<Location> - the list of all locations assigned to the given user, returns an empty list if no location is
     *         assigned to the user
     */
    public static List<Location> getLocationsForUser(String userId) {

        List<Location> locations = new ArrayList<Location>();
        List<UserLocationEntity> userLocationEntities = getUserLocationEntityManager().findByUserId(userId);
        if (userLocationEntities == null) {
            return locations;
        }

        for (UserLocationEntity ule : userLocationEntities) {
            // Null rows and ids with no matching location are skipped, so the result can be
            // shorter than the assignment list.
            if (ule == null) continue;
            try {
                Location location = getLocationById(ule.getLocationId());
                locations.add(location);
            } catch (NotFoundException nfe) {
                Helper.ERRORLOG(nfe.getMessage());
            }
        }
        return locations;
    } //getLocationsForUser

    /**
     * Returns the locations assigned to the user, sorted by usage count (most used first),
     * followed by the "no location" entry
     *
     * @param userId - user id
     * @return sorted list of locations
     */
    public static List<Location> getSortedLocationsForUser( String userId )
    {
        // Compute location usage frequency map
        final Map<Integer, Integer> locationUsageCount = new HashMap<Integer, Integer>();
        AccessEntity entity = getAccessEntityManager().getEntityNoThrow( userId );
        if( null != entity )
        {
            // The id list can repeat an id; each repeat adds one to its count. For example, ids 3,
            // 5, 3 give 3 a count of 2 and 5 a count of 1.
            for( int locId : entity.getMostUsedLocationIds() )
            {
                Integer count = locationUsageCount.get( locId );
                if( null == count )
                {
                    count = 1;
                }
                else
                {
                    count++;
                }
                locationUsageCount.put( locId, count );
            }
        }

        List<Location> location = getLocationsForUser(userId);
        // Most used first; ties keep their earlier order because Collections.sort is stable.
        // Locations never used count as 0.
        Collections.sort(location, new Comparator<Location>() {
            @Override
            public int compare( Location loc0, Location loc1 ) {
                
                int count0 = locationUsageCount.containsKey( loc0.getId() ) ? locationUsageCount.get( loc0.getId() ) : 0;
                int count1 = locationUsageCount.containsKey( loc1.getId() ) ? locationUsageCount.get( loc1.getId() ) : 0;

                if( count0 < count1) return 1;
                if( count0 > count1) return -1;
                return 0;
            }
        });
        // NO_LOCATION is added after sorting, so it is always last however often it was used.
        location.add(Location.NO_LOCATION);
        return location;
    }


    /**
     * Returns a location by the given location id from location table
     * For internal usage only
     * @param locationId - internal location id
     * @return Location object with the given locationId
     * @throws NotFoundException - if no location is found with the given locationId
     */
    public static Location getLocationById(int locationId) throws NotFoundException {
        LocationEntity locationEntity = getLocationEntityManager().getEntityNoThrow(locationId);
        if (locationEntity == null) {
            // NO_LOCATION and NOT_PROVIDED need no table row; they are only returned when the
            // table has no row with that id.
            if (Location.NO_LOCATION.getId() == locationId) {
                // this is special location id for *none* location id.
                return Location.NO_LOCATION;
            } else if (Location.NOT_PROVIDED.getId() == locationId) {
                return Location.NOT_PROVIDED;
            } else {
                throw new NotFoundException("Location with location id (" + locationId + ") was not found!" );
            }
        }
        return getLocation(locationEntity);
    }  //getLocationById

    /**
     * Get locations by locationids from location table
     * @param locationIds - set of location ids
     * @return result with locations and notfound location ids
     */
    public static GetLocationsResult getLocationByIds(Set<Integer> locationIds) {

        GetLocationsResult result = new GetLocationsResult();
        // Ids that are not found go to the not-found list instead of throwing, so one bad id does
        // not fail the whole batch.
        for (Integer id : locationIds) {
            try {
                result.getLocations().add(getLocationById(id));
            } catch (NotFoundException e) {
                result.getNotFoundLocations().add(id);
            }
        }
        return result;
    } //getLocationByIds

    /**
     * Returns all locations from location table
     * For internal usage only
     *
     * @return list of all locations, empty if there are none
     */
    public static List<Location> getAllLocations() {

        List<Location> locations = new ArrayList<Location>();
        List<LocationEntity> locationEntities = getLocationEntityManager().getEntitiesNoThrow();
        if ((locationEntities == null) || locationEntities.isEmpty()) {
            return locations;
        }

        for (LocationEntity le : locationEntities) {
            locations.add(getLocation(le));
        }
        return locations;
    } //getAllLocations

    private static Location getLocation(LocationEntity locationEntity) {

        Location location = new Location(
                locationEntity.getId(),
                locationEntity.getName(),
                locationEntity.getLabel(),
                locationEntity.getAddress(),
                locationEntity.getCity(),
                locationEntity.getState(),
                locationEntity.getZipCode(),
                locationEntity.getDeleted()
        );
        return location;
    }


    /**
     * The first explicit Yes or No wins, checked in this order: user setting, then the user's
     * group, then the "enabled" key in location.conf. With no setting anywhere the answer is no.
     */
    public static boolean isLocationNeededForUser(String userId) throws NotFoundException {

        AccessEntity accessEntity = getAccessEntityManager().getEntityNoThrow(userId);
        if (null == accessEntity) {
            throw new NotFoundException("User \""+userId+"\" not found!");
        }

        // location setting set for user?
         if (accessEntity.getLocationNeeded() == IMTypeyd.Value.Yes) {
            return true;
        } else if (accessEntity.getLocationNeeded() == IMTypeyd.Value.No) {
            return false;
        }
        //location setting set for user's group?
        GroupEntity groupEntity = getGroupEntityManager().getEntityNoThrow(accessEntity.getGroupId());
        if (null != groupEntity) {
            if (groupEntity.getLocationNeeded() == IMTypeyd.Value.Yes) {
                return true;
            } else if (groupEntity.getLocationNeeded() == IMTypeyd.Value.No) {
                return false;
            }
        }
        // location for all users
        DualPropsConfigReader cfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/location.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/location.conf" );
        Properties props = cfg.getProperties();
        // Only the exact lowercase value "yes" turns it on; "Yes" or "true" count as off.
        String enable = props.getProperty("enabled", "no");
        return "yes".equals(enable);
    }

    /**
     * Returns true as soon as one user needs a location. Users whose lookup fails are skipped, so
     * each user may also cause a config file read.
     */
    public static boolean isLocationNeededForAnyUser() {
        List<AccessEntity> accessEntities = getAccessEntityManager().getEntitiesNoThrow();
        for(AccessEntity entity : accessEntities) {
            try {
                if( isLocationNeededForUser(entity.getUserId()) )
                    return true;
            } catch (NotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static void saveLocation(Location location, boolean update) throws AlreadyExistsException {
        // On insert an existing id is rejected; with update true the persist goes ahead whether or
        // not the row exists.
        if( !update && getLocationEntityManager().exists(location.getId()) ) {
            throw new AlreadyExistsException();
        }
        LocationEntity locEntity = new LocationEntity();
        locEntity.setId(location.getId());

        // The entity name comes from getUserId and the label from getName; getLocation maps them
        // back into the constructor in this order.
        locEntity.setName(location.getUserId());
        locEntity.setLabel(location.getName());
        locEntity.setAddress(location.getAddress());
        locEntity.setCity(location.getCity());
        locEntity.setState(location.getState());
        locEntity.setZipCode(location.getZip());
        locEntity.setDeleted(location.isDeleted());

        getLocationEntityManager().persistNoThrow( locEntity );
    }
} //class
