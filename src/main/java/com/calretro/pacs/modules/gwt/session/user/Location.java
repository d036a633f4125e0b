/*
 * Holds one serializable location record: an int id, the owning user id, a name, address parts and
 * a deleted mark. The full constructor sets all of these at once, and afterwards they can only be
 * read through the getters.
 */
package com.calretro.pacs.modules.gwt.session.user;

import java.io.Serializable;

/**
 * A place a user signs in from. Two locations are equal when their ids are equal.
 */
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The sign-in named no location. */
    public static final Location NOT_PROVIDED = new Location(-1, "", "", "", "", "", "", false);
    /** The user chose to sign in without a location. */
    public static final Location NO_LOCATION = new Location(0, "", "", "", "", "", "", false);

    private int id;
    private String userId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String zip;
    /**
     * equals and hashCode ignore this mark, so a deleted record and a live record with the same id
     * are equal.
     */
    private boolean deleted;

    /**
     * Leaves every field at its default, so id is 0 and the object equals NO_LOCATION.
     */
    public Location() {
    }

    public Location(int id, String userId, String name, String address, String city, String state, String zip,
            boolean deleted) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.deleted = deleted;
    }

    public int getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        return o instanceof Location && ((Location) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which matches equals; NOT_PROVIDED hashes to -1 and
        // NO_LOCATION to 0.
        return id;
    }
}
