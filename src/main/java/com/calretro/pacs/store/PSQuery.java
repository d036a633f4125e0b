package com.calretro.pacs.store;

/**
 * Provides the SQL text of a prepared statement query.
 */
public interface PSQuery {
    /**
     * Returns the SQL text, with '?' placeholders for arguments.
     */
    String getQuery();
}
