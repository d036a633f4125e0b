package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.services.usermanager.client.Session;

/**
 * ConfigFile contracts
 */
public interface ConfigFileResult  extends Result {

    /**
     * Retrieve a config record from the cache preferences property, or from the cache. Return empty array if not found.
     */
    public String[] getFromCachePref( String section, String userName, boolean isSave);

    /**
     * Many possible implemenations individually restricted or adapted according to their rule.
     */
    public int countAll(Session session);

    /**
     * Many possible implemenations individually restricted or adapted according to their rule.
     * The Session is not needed in some implementations.
     */
    public boolean generateResult(Session session);

    /**
     * Many possible implemenations individually restricted or adapted according to their rule.
     */
    public String getFieldValue(Session session, String fieldName, String rowID);

    /**
     * Many possible implemenations individually restricted or adapted according to their rule.
     */
    String[] getFieldValues(Session session, String field);



}
