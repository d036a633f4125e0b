/*
 * Describes a column with no database name or type of its own. Its UI name comes from a localized
 * resource, with a default name as fallback.
 */
package com.calretro.pacs.app.broker.table.internals.imtables.descriptor;

import mellevex.util.LocalizedMessage;

import java.util.MissingResourceException;
import java.util.Set;

public class SimpleFieldDescriptor extends FieldDescriptor {

    String resourceName;

    public SimpleFieldDescriptor(String colid, String vr,
                                 String resourceName, String defaultName, Set<String> tableNames) {
        super(colid);
        m_vr = vr;
        m_uiname = defaultName;
        m_tableNames = tableNames;
        this.resourceName = resourceName;
    }

    /**
     * Unlike the base class, it does not consult fieldNames.rec. A missing resource or a null
     * message returns the default name.
     */
    public String getUiName() {
        try {
            String localName = LocalizedMessage.getSimpleMessage(resourceName);
            if (localName != null) {
                return localName;
            }
        } catch (MissingResourceException ignore) {
        }
        return m_uiname;
    }
}
