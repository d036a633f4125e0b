/*
 * Constants for confirmation codes: minimum length 4, maximum 20, default 6, default character set
 * named after the num constant, and a false default for duplicate contact.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.settings.MfaConfirmCodeCharEnum;

public class SecuritySettingsConsts {

    public static final boolean DEFAULT_MFA_DUP_CONTACT = false;

    public static final int MIN_CONFIRMCODE_LENGTH = 4;
    public static final int MAX_CONFIRMCODE_LENGTH = 20;

    public static final int DEFAULT_CONFIRMCODE_LENGTH = 6;

    public static final String DEFAULT_CONFIRMCODE_CHARS =
            MfaConfirmCodeCharEnum.num.name();
}
