/*
 * URI editor that appends a localized error to the base TextWidget messages whenever
 * LdapFieldValidator rejects the value. The error text is given the character set .:/_?=,()-.
 */
package com.calretro.pacs.evo.client.pages.settings.ldap;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapFieldValidator;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.List;

public class LdapUriWidget extends TextWidget {

    @Override
    public List<String> validate() {
        List<String> result = super.validate();
        if (!LdapFieldValidator.isValidUri(getValue())) {
            String errorMessage = Messages.INSTANCE.LDAP_URI_INVALID(".:/_?=,()-");
            result.add(errorMessage);
            return result;
        }
        return result;
    }
}
