/*
 * Returns a String value for a named field, looked up with a user Session.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.services.usermanager.client.Session;

public interface FieldValueProvider {
    String getValue(Session session, String field);
}
