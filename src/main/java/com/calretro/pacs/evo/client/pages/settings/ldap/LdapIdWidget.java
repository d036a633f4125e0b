/*
 * Id editor for LDAP configurations that adds a reserved-id check on top of IdWidget's own
 * validation. Its invalid-character message passes the field name and the characters ._- to the
 * localized text.
 */
package com.calretro.pacs.evo.client.pages.settings.ldap;

import com.calretro.pacs.evo.client.list.gui.IdWidget;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapFieldValidator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.List;

public class LdapIdWidget extends IdWidget {

    @Override
    protected String getInvalidCharLocalizedMessage() {
        String fieldName = getFieldName().isEmpty() ? "" : getFieldName();
        return Messages.INSTANCE.INVALID_CHAR_IN_ID_HTML_BR(fieldName, "._-");
    }

    @Override
    public List<String> validate() {
        List<String> result = super.validate();
        String id = getValue();
        // The reserved-id message is appended after any messages from the base check.
        if (LdapFieldValidator.isIdReserved(id)) {
            String errorMessage = Messages.INSTANCE.LDAP_ID_RESERVED(id);
            result.add(errorMessage);
            return result;
        }
        return result;
    }
}
