package com.calretro.pacs.entities;

/**
 * Interface to implement in the enum that should include the needed information so to convert to usable name when going to the database
 */
public interface DVCLEntityEnum {
    /**
     * @return The COLumn IDentifier associated with the enum entry
     */
    String getColid();

    /**
     * Returns the datasource's database name
     *
     * @return The datasource name
     */
    String getDbName();

    /**
     * Environment name of the table the entity is stored in.
     */
    String getTableEnvName();
}
