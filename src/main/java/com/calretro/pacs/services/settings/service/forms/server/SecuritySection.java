/*
 * Builds the security part of the server settings form and saves the values an administrator
 * submits for it. getSettingsForm reads current values from the security record, lockusers.conf
 * and passwd.conf, turns each into a form widget with its limits, and adds them in display order
 * under MFA, user login, password and SSL sub-headers. saveSettings hands off to save, which
 * compares each submitted value with the stored one. save rewrites passwd.conf and lockusers.conf
 * only when one of their values changed, applies security record changes through DicomSrvToolbox,
 * and may warn admins or switch the authentication agent. Every detected change is recorded on a
 * single ModifyServerSettingsEvent, which is sent at the end.
 */
package com.calretro.pacs.services.settings.service.forms.server;

import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.settings.DeleteAllUserWorkstationParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.GenerateSSLParam;
import com.calretro.pacs.modules.gwt.datastructure.settings.UploadSSLParam;
import com.calretro.pacs.modules.gwt.descriptors.settings.LoginAuthType;
import com.calretro.pacs.modules.gwt.descriptors.settings.MfaConfirmCodeCharEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingResult;
import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingButton;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingDropDown;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultiChoice;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingMultilevelAuth;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingNumber;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingPermitDupContacts;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.settings.ldap.LoadLdapConfiguration;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.AuthAgentEnum;
import com.calretro.pacs.modules.gwt.exception.EPException;
import com.calretro.pacs.modules.gwt.exception.UserlandException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.events.ModifyServerSettingsEvent;
import com.calretro.pacs.services.settings.service.forms.Section;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.toolbox.LogToolbox;
import com.calretro.pacs.toolbox.ServiceContainer;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.MelviLorToolbox;
import mellevex.jsputil.MlacExpiryConfig;
import mellevex.jsputil.SecurityRecKey;
import mellevex.jsputil.SecuritySettingsConsts;
import mellevex.util.DualPropsConfigReader;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.EnumMap;
import java.util.List;
import java.util.Properties;

/**
 * Stateless apart from the section id, so each call re-reads configuration and no values are
 * cached between building the form and saving it.
 */
public class SecuritySection extends Section
{

    /**
     * Section id handed to the SettingSection that getSettingsForm builds.
     */
    public static ServerSettingsSection SECTION = ServerSettingsSection.SECURITY;

    @Override
    public SettingSection getSettingsForm(Session session)
    {
        // Used three times below: to check for users with the multiple-session right, to count
        // users who cannot log in under each authentication type, and to detect duplicate
        // contacts.
        UserManagerFacade userManager = ServiceContainer.getUserManager();
        SettingSection section = new SettingSection(SECTION);
        section.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SECURITY_SETTINGS"));

        // secure setting.
        SettingDropDown secureSetting = new SettingDropDown(ServerSetting.SECURE_CONNECTION);
        secureSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SECURE_CONNECTION"));
        secureSetting.addItem("Auto", LocalizedMessage.getSimpleMessage("SECURE_CONNECTION_AUTO"));
        secureSetting.addItem("On", LocalizedMessage.getSimpleMessage("SECURE_CONNECTION_ON"));
        secureSetting.addItem("Off", LocalizedMessage.getSimpleMessage("SECURE_CONNECTION_OFF"));
        // "Auto" is the fallback when the security record has no secure-connection entry, so the
        // dropdown always has a value.
        secureSetting.setValue(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optSecure.toString(), "Auto"));

        // InActivity Time out.
        SettingNumber timeOutSetting = new SettingNumber("INACTIVITY_TIMEOUT");
        // The lower limit depends on whether any user has the multiple-session right: min 1 with
        // the multiple-session label, otherwise min 0. A SessionException is only logged and
        // leaves the flag false, so the min is 0. Any other UserlandException reaches the outer
        // catch, which falls back to the multiple-session label and min 1.
        try
        {
            boolean hasUserWithMultipleSessionRight = false;
            try
            {
                hasUserWithMultipleSessionRight = userManager.hasUserWithMultipleSessionRight(session.getEnvelope());
            }
            catch (SessionException e1)
            {
                Helper.EXCEPTIONLOG(e1);
            }
            if (hasUserWithMultipleSessionRight)
            {
                timeOutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_FOR_MULTIPLE_SESSION"));
                timeOutSetting.setMin(1);
            }
            else
            {
                timeOutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT"));
                timeOutSetting.setMin(0);
            }
        }
        catch (UserlandException e)
        {
            Helper.EXCEPTIONLOG(e);
            timeOutSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_INACTIVITY_TIMEOUT_FOR_MULTIPLE_SESSION"));
            timeOutSetting.setMin(1);
        }
        // The timeout defaults to 60 minutes when unset. The maximum of 10080 minutes is 7 days
        // (10080 / 60 / 24).
        timeOutSetting.setValue(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optTimeout.toString(), "60"));
        timeOutSetting.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));
        timeOutSetting.setMax(10080);
        timeOutSetting.setMandatory(true);

        // ==================
        // AuthenticationTarget only available when there is ldap configured
        List<LdapConfiguration> ldapConfigList = null;
        // A failed lookup is logged and leaves the list null, which has the same effect as having
        // no LDAP configurations.
        try
        {
            ldapConfigList = ServiceContainer.getSettings().getLdapConfigurations(session.getEnvelope());
        }
        catch (EPException e1)
        {
            Helper.EXCEPTIONLOG(e1);
        }

        // The built-in agent is always the first item, so there is at least one choice even with
        // no LDAP configuration.
        SettingDropDown authAgentSetting = new SettingDropDown(ServerSetting.AUTHENTICATION_AGENT);
        authAgentSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SYSTEM_AUTH_TARGET"));
        authAgentSetting.addItem(AuthAgentEnum.BUILTIN.getValue(), LocalizedMessage.getSimpleMessage("PREFERENCES_SETTINGS_BUILT_IN"));

        if (ldapConfigList != null && ldapConfigList.size() > 0)
        {
            for (LdapConfiguration ldapConfig : (List<LdapConfiguration>) (List) ldapConfigList)
            {
                // Each LDAP configuration id serves as both the stored key and the visible label.
                authAgentSetting.addItem(ldapConfig.getId(), ldapConfig.getId());
            }
        }
        // Preselects the current system authentication target, which save compares against on
        // submit.
        authAgentSetting.setValue(MelviLorToolbox.getSysAuthTarget());
        // =======================
        // Authentication level
        SettingMultilevelAuth authLevelSetting = new SettingMultilevelAuth(ServerSetting.AUTHENTICATION_TYPE);
        authLevelSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTHENTICATION_TYPE"));
        LoginAuthType[] authTypes = LoginAuthType.values();
        // For every login authentication type, the label comes from the type's localization key.
        // The type is marked when at least one user cannot log in under it, so the form can flag
        // risky choices.
        for (LoginAuthType authType : authTypes)
        {
            StringBuilder label = new StringBuilder(LocalizedMessage.getSimpleMessage(authType.getSettingTextKey()));
            int countCannotLogin = userManager.countUsersCannotLogin(authType);
            if (countCannotLogin > 0)
            {
                authLevelSetting.setUserCannotLogin(authType, true);
            }
            authLevelSetting.setLocalizedLabel(authType, label.toString());
        }
        // Stored as one string that SettingMultilevelAuth decodes into per-type flags; save
        // decodes the same string the same way.
        authLevelSetting.setStringValue(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optAuthType.toString(), LoginAuthType.getDefaultSetting()));

        // ==================
        // MFA confirm code length
        SettingNumber mfaConfirmLength = new SettingNumber(ServerSetting.MFA_CONFIRM_LENGTH);
        mfaConfirmLength.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MFA_CONFIRM_LENGTH"));
        // The confirmation code length is limited to 4 to 20 characters and defaults to 6 when the
        // record has no value.
        mfaConfirmLength.setMin(4);
        mfaConfirmLength.setMax(20);
        mfaConfirmLength.setValue(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMfaConfirmLength.toString(), String.valueOf(6)));
        // ===================
        // MFA Confirm char types
        KeyValueList<String, String> mfaCharMap = new KeyValueList<String, String>();
        // Choices are keyed by enum constant name. The stored string selects among these names.
        for (MfaConfirmCodeCharEnum charType : MfaConfirmCodeCharEnum.values())
        {
            mfaCharMap.add(charType.name(), LocalizedMessage.getSimpleMessage(charType.getLocalizationKey()));
        }
        SettingMultiChoice mfaCharsSetting = new SettingMultiChoice(ServerSetting.MFA_CONFIRM_CHARS, mfaCharMap, true);
        mfaCharsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MFA_CONFIRM_CHARS"));
        mfaCharsSetting.setStringValue(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMfaConfirmChars.toString(), SecuritySettingsConsts.DEFAULT_CONFIRMCODE_CHARS));

        // ===================================
        // mlacExpiry
        SettingNumber mlacExpirySetting = new SettingNumber(ServerSetting.MLAC_EXPIRY);
        mlacExpirySetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MLAC_EXPIRY"));
        mlacExpirySetting.setMin(0);
        // The default is 2592000 seconds, which is 30 days (86400 seconds per day). The stored
        // value goes through getValueFromConfigFile and then getSettingValue because the record
        // uses the config-file form while the widget shows days; save reverses this at the MLAC
        // conversion.
        String mlacConfigValue = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optMlacExpiryInSec.toString(), MlacExpiryConfig.getConfigFileValue(2592000));
        String mlacSettingValue = MlacExpiryConfig.getSettingValue(MlacExpiryConfig.getValueFromConfigFile(mlacConfigValue));
        mlacExpirySetting.setValue(mlacSettingValue);
        mlacExpirySetting.setUnit(LocalizedMessage.getSimpleMessage("termDAYS"));
        mlacExpirySetting.setMax(Integer.MAX_VALUE);
        mlacExpirySetting.setMandatory(true);
        // Any failure while checking for duplicate contacts, including errors, goes to the default
        // handler and leaves the flag false.
        boolean hasDupContacts = false;
        try
        {
            hasDupContacts = userManager.dupContacts(session.getEnvelope());
        }
        catch (Throwable t)
        {
            Helper.defaultCatch(t);
        }
        // The two warning parts are joined with an HTML line break because the text is shown as
        // markup.
        StringBuilder permitMessage = new StringBuilder(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_WARNING1") + "<BR>");
        permitMessage.append(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS_MFA_WARNING2"));

        // permit duplicate contacts
        SettingPermitDupContacts permitDuplicateContacts = new SettingPermitDupContacts(ServerSetting.PERMIT_DUPLICATE_CONTACTS, permitMessage.toString(), hasDupContacts);
        permitDuplicateContacts.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PERMIT_DUP_CONTACTS"));

        // Only the exact string "true" enables the option; any other stored text, including
        // "TRUE", counts as false.
        permitDuplicateContacts.setValue("true".equals(IMEnv.getConfigProperty(IMEnv.SECURITY_REC, SecurityRecKey.optPermitDupContacts.toString(), SecurityRecKey.optPermitDupContacts.getDefaultValue())));

        // The localized text is passed both to the button parameter and as the row label.
        SettingButton removeUWSetting = new SettingButton(ServerSetting.DELETE_USERWORKSTATION, new DeleteAllUserWorkstationParam(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA")));
        removeUWSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_DELETE_ALL_USERWORKSTATION_DATA"));
        removeUWSetting.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_DELETE"));

        // =====================
        // read lockusers.conf
        DualPropsConfigReader lockCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + "lockusers.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + "lockusers.conf");
        Properties lockProps = lockCfg.getProperties();

        SettingNumber maxFailuresSetting = new SettingNumber(ServerSetting.MAX_FAILURE);
        maxFailuresSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_NUMBER_OF_FAILED_LOGINS"));
        maxFailuresSetting.setMin(0);
        maxFailuresSetting.setMax(Integer.MAX_VALUE);
        // Failed-login count, auto-unlock time and kept logins all come from lockusers.conf, with
        // "0" when a key is missing.
        maxFailuresSetting.setValue(lockProps.getProperty("failedlogins", "0"));
        maxFailuresSetting.setMandatory(true);

        SettingNumber autoUnlockSetting = new SettingNumber(ServerSetting.AUTO_UNLOCK);
        autoUnlockSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_AUTOUNLOCK_TIME"));
        autoUnlockSetting.setMin(0);
        autoUnlockSetting.setMax(Integer.MAX_VALUE);
        autoUnlockSetting.setValue(lockProps.getProperty("autounlock", "0"));
        autoUnlockSetting.setUnit(LocalizedMessage.getSimpleMessage("termMINUTES"));
        autoUnlockSetting.setMandatory(true);

        SettingNumber keepLoginsSetting = new SettingNumber(ServerSetting.KEEP_LOGINS);
        keepLoginsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_KEEP_LOGINS"));
        keepLoginsSetting.setMin(1);
        keepLoginsSetting.setMax(Integer.MAX_VALUE);
        keepLoginsSetting.setValue(lockProps.getProperty("keeplogins", "0"));
        keepLoginsSetting.setUnit(LocalizedMessage.getSimpleMessage("termDAYS"));
        keepLoginsSetting.setMandatory(true);

        // =====================
        // MinimumPasswordLength
        IMProperties passRules = new IMProperties();
        // Password rules are read from CONF/passwd.conf. The same file is re-read and, if changed,
        // rewritten in save.
        passRules.recRead(IMEnvBase.getEnv("CONF") + "/" + "passwd.conf");

        // "low" is used when passwd.conf has no strength entry; it must match one of the three
        // item keys below to preselect a choice.
        String strength = passRules.getProperty("strength", "low");
        SettingDropDown passStrengthSetting = new SettingDropDown("MINIMUM_PASSWORD_STRENGTH");
        passStrengthSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMUM_PASSWORD_STRENGTH"));
        passStrengthSetting.addItem("low", LocalizedMessage.getSimpleMessage("PASSWORD_LOW"));
        passStrengthSetting.addItem("medium", LocalizedMessage.getSimpleMessage("PASSWORD_MEDIUM"));
        passStrengthSetting.addItem("high", LocalizedMessage.getSimpleMessage("PASSWORD_HIGH"));
        passStrengthSetting.setValue(strength);

        // A missing minimumlength gives an empty value here. On save, a value that is not numeric
        // is stored as "0".
        String passLength = passRules.getProperty("minimumlength", "");
        SettingNumber passLengthSetting = new SettingNumber(ServerSetting.MINIMUM_PASSWORD_LENGTH);
        passLengthSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MINIMUM_PASSWORD_LENGTH"));
        passLengthSetting.setValue(passLength);
        passLengthSetting.setMin(0);
        passLengthSetting.setMandatory(true);

        // ===================
        // Password char types
        KeyValueList<String, String> passwordCharMap = new KeyValueList<String, String>();
        // Choices are keyed by PasswordCharEnum constant names. PasswordConf.readChars builds the
        // matching selection string from passwd.conf, and writeChars in save splits it back.
        for (PasswordCharEnum charType : PasswordCharEnum.values())
        {
            passwordCharMap.add(charType.name(), LocalizedMessage.getSimpleMessage(charType.getLocalizationKey()));
        }
        SettingMultiChoice passwordCharsSetting = new SettingMultiChoice(ServerSetting.PASS_CHARS, passwordCharMap, false);
        passwordCharsSetting.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASWORDCHAR"));
        passwordCharsSetting.setStringValue(PasswordConf.readChars(passRules));

        // Action buttons carry their own parameter objects rather than stored values, so save
        // never reads them.
        SettingButton generateSSL = new SettingButton(ServerSetting.GENERATE_SSL_REQUEST, new GenerateSSLParam());
        generateSSL.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_GENERATE_SSL_REQUEST"));
        generateSSL.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_GENERATE"));
        // upload ssl cert
        SettingButton uploadSSL = new SettingButton(ServerSetting.UPLOAD_SSL_CERT, new UploadSSLParam());
        uploadSSL.setLocalizedLabel(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_UPLOAD_SSL_CERT"));
        uploadSSL.setButtonLabel(LocalizedMessage.getSimpleMessage("GENERIC_UPLOAD"));

        // The order of addSetting calls is the display order.
        section.addSetting(secureSetting);
        section.addSetting(timeOutSetting);
        // The agent dropdown is added only when LDAP configurations exist, which is why save
        // checks whether the setting is present before using it.
        if (ldapConfigList != null && ldapConfigList.size() > 0)
        {
            // only shown when ldap is configured
            section.addSetting(authAgentSetting);
        }
        // Each sub-header is a plain entry in the same settings list, so it groups the settings
        // added after it up to the next header.
        SectionSubHeader sshMFA = SectionSubHeader.createHeader1("MFA", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MFA_SETTING_HEADER"));
        section.addSetting(sshMFA);
        section.addSetting(authLevelSetting);
        section.addSetting(mfaConfirmLength);
        section.addSetting(mfaCharsSetting);
        section.addSetting(mlacExpirySetting);
        section.addSetting(permitDuplicateContacts);
        section.addSetting(removeUWSetting);

        SectionSubHeader sshUserLogin = SectionSubHeader.createHeader1("USERLOGIN", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_USERLOGIN_HEADER"));
        section.addSetting(sshUserLogin);

        section.addSetting(maxFailuresSetting);
        section.addSetting(autoUnlockSetting);
        section.addSetting(keepLoginsSetting);

        SectionSubHeader sshPassword = SectionSubHeader.createHeader1("PASSWORD", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_PASSWORD_HEADER"));
        section.addSetting(sshPassword);
        section.addSetting(passLengthSetting);
        section.addSetting(passStrengthSetting);
        section.addSetting(passwordCharsSetting);

        SectionSubHeader sshSSL = SectionSubHeader.createHeader1("SSL", LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_SSL_HEADER"));
        section.addSetting(sshSSL);
        section.addSetting(generateSSL);
        section.addSetting(uploadSSL);

        return section;
    }

    /**
     * All saving happens in save. A save exception propagates, and otherwise an empty result is
     * returned.
     */
    @Override
    public ServerSettingResult saveSettings(Session session, SettingSection section) throws UserlandException
    {
        save(session, section);
        return new ServerSettingResult();
    }

    /**
     * Steps run in a fixed order: passwd.conf, then lockusers.conf, then the security record, then
     * the authentication agent. Each file is written only when one of its own values changed, and
     * all changes go into one audit event.
     */
    void save(Session session, SettingSection section) throws UserlandException
    {
        UserManagerFacade userManager = ServiceContainer.getUserManager();
        // Set by any strength, length or character-type change. It alone decides whether
        // passwd.conf is rewritten.
        boolean pwSettingChanged = false;
        IMProperties passRules = new IMProperties();
        passRules.recRead(IMEnvBase.getEnv("CONF") + "/" + "passwd.conf");
        String executorUserId = session.getUser().getUserId();
        // Collects old/new pairs for every changed value across all groups. It is sent as the last
        // step even when nothing changed.
        ModifyServerSettingsEvent event = ModifyServerSettingsEvent.createSecurityEvent("DicomSrvToolbox", executorUserId, session.getSessionId());
        // Minimum Password Strength
        // append the strength
        String oldStrength = passRules.getProperty("strength");
        String strength = section.getSetting(ServerSetting.MINIMUM_PASSWORD_STRENGTH).getStringValue();
        // Property and event are updated only when LogToolbox reports a change, so unchanged
        // values leave no trace in the event.
        if (LogToolbox.isValueChanged(oldStrength, strength))
        {
            passRules.setProperty("strength", strength);
            event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_PASSWORD_STRENGTH, oldStrength, strength);
            pwSettingChanged = true;
        }
        String oldLength = passRules.getProperty("minimumlength");
        String length = section.getSetting(ServerSetting.MINIMUM_PASSWORD_LENGTH).getStringValue();
        // Make sure minimum length of password is numeric
        try
        {
            // Only used to check that the value parses. For example "abc", an empty string or null
            // all fail and the length becomes "0" before it is compared.
            Integer.parseInt(length);
        }
        catch (Throwable th)
        {
            length = "0";
        }
        if (LogToolbox.isValueChanged(oldLength, length))
        {
            passRules.setProperty("minimumlength", length);
            event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_PASSWORD_LENGTH, oldLength, length);
            pwSettingChanged = true;
        }
        // Password char types
        EnumMap<PasswordCharEnum, String> oldPwTypes = new EnumMap<PasswordCharEnum, String>(PasswordCharEnum.class);
        for (PasswordCharEnum pce : PasswordCharEnum.values())
        {
            oldPwTypes.put(pce, passRules.getProperty(pce.name()));
        }
        String usePwCharTypes = section.getSetting(ServerSetting.PASS_CHARS).getStringValue();
        PasswordConf.writeChars(passRules, usePwCharTypes);
        EnumMap<PasswordCharEnum, String> newPwTypes = new EnumMap<PasswordCharEnum, String>(PasswordCharEnum.class);
        for (PasswordCharEnum pce : PasswordCharEnum.values())
        {
            newPwTypes.put(pce, passRules.getProperty(pce.name()));
            String oldValue = oldPwTypes.get(pce);
            String newValue = newPwTypes.get(pce);
            // Each character type is compared on its own, so the event lists only the types whose
            // stored value changed, under each type's own change key.
            if (!newValue.equals(oldValue))
            {
                event.appendChangedValue(pce.getChangedValueKey(), oldValue, newValue);
                pwSettingChanged = true;
            }
        }
        if (pwSettingChanged)
        {
            // passwd.conf is written back to the CONF path only.
            passRules.recWrite(IMEnvBase.getEnv("CONF") + "/" + "passwd.conf");
        }
        // =====================
        // read lockusers.conf
        boolean lockUserChanged = false;
        // lockusers.conf is read again here rather than reusing the form's copy, so changes made
        // to the file between building and saving the form are kept.
        DualPropsConfigReader lockCfg = new DualPropsConfigReader(IMEnvBase.getEnv("CONF") + "/" + "lockusers.conf", IMEnvBase.getEnv("CASES_HOME") + "/cfg/" + "lockusers.conf");
        IMProperties lockProps = lockCfg.getProperties();
        String oldFailure = lockProps.getProperty("failedlogins", "0");
        String newFailure = section.getSetting(ServerSetting.MAX_FAILURE).getStringValue();
        if (LogToolbox.isValueChanged(oldFailure, newFailure))
        {
            lockProps.setProperty("failedlogins", newFailure);
            event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_MAX_FAILURE, oldFailure, newFailure);
            lockUserChanged = true;
        }

        // The fallback for a missing keeplogins is "1" here, while the form shows "0". A missing
        // key therefore counts as changed whenever the submitted value is not "1".
        String oldKeep = lockProps.getProperty("keeplogins", "1");
        String newKeep = section.getSetting(ServerSetting.KEEP_LOGINS).getStringValue();
        if (LogToolbox.isValueChanged(oldKeep, newKeep))
        {
            lockProps.setProperty("keeplogins", newKeep);
            event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_KEEP_LOGINS, oldKeep, newKeep);
            lockUserChanged = true;
        }

        String oldUnlock = lockProps.getProperty("autounlock", "0");
        String newUnlock = section.getSetting(ServerSetting.AUTO_UNLOCK).getStringValue();
        if (LogToolbox.isValueChanged(oldUnlock, newUnlock))
        {
            lockProps.setProperty("autounlock", newUnlock);
            event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_AUTO_UNLOCK, oldUnlock, newUnlock);
            lockUserChanged = true;
        }
        if (lockUserChanged)
        {
            // Only the CONF copy is written, even if the values were read from the CASES_HOME
            // fallback.
            lockProps.recWrite(IMEnvBase.getEnv("CONF") + "/" + "lockusers.conf");
        }
        // =====================
        boolean securityValueChanged = false;
        // Holds {old, new} for every security record key, whether changed or not, because
        // applySecuritySettingChanges and the auth-type check below read the pairs by key.
        EnumMap<SecurityRecKey, String[]> securityValues = new EnumMap<SecurityRecKey, String[]>(SecurityRecKey.class);

        for (SecurityRecKey securityRecord : SecurityRecKey.values())
        {
            // Each SecurityRecKey names its own form setting through getServerSetting, so the
            // submitted section must contain a setting for every key.
            String oldValue = IMEnv.getConfigProperty(IMEnv.SECURITY_REC, securityRecord.toString());
            String newValue = section.getSetting(securityRecord.getServerSetting()).getStringValue();
            if (securityRecord.equals(SecurityRecKey.optMlacExpiryInSec))
            {
                // Converts the days entered in the form back to the config-file form, so it is
                // compared with, and stored in, the same units as the record.
                newValue = MlacExpiryConfig.getConfigFileValue(MlacExpiryConfig.getValueFromSetting(newValue));
            }
            securityValues.put(securityRecord, new String[] { oldValue, newValue });
            if (LogToolbox.isValueChanged(oldValue, newValue))
            {
                event.appendChangedValue(securityRecord.getLogKey(), oldValue, newValue);
                securityValueChanged = true;
            }
        }

        if (securityValueChanged)
        {
            // Checked only when some security value changed. The throw happens after passwd.conf
            // and lockusers.conf may already have been written, but before the record changes are
            // applied, the agent is updated or the event is sent.
            if (securityValues.get(SecurityRecKey.optMfaConfirmChars)[1] == null || securityValues.get(SecurityRecKey.optMfaConfirmChars)[1].isBlank())
            {
                throw new UserlandException(LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MFA_CONFIRM_ALL_FALSE"));
            }
            DicomSrvToolbox.applySecuritySettingChanges(securityValues);
            // Check if users cannot login when changing AuthenType
            String[] authChange = securityValues.get(SecurityRecKey.optAuthType);
            // Runs only when the authentication type string changed. The new string is decoded
            // into per-type flags, and the loop stops at the first enabled type that has at least
            // one user who cannot log in.
            if (LogToolbox.isValueChanged(authChange[0], authChange[1]))
            {
                boolean userCannotLogin = false;
                SettingMultilevelAuth settingAuthType = new SettingMultilevelAuth(ServerSetting.AUTHENTICATION_TYPE);
                settingAuthType.setStringValue(authChange[1]);
                for (LoginAuthType authType : LoginAuthType.values())
                {
                    if (settingAuthType.getValue(authType))
                    {
                        if (userManager.countUsersCannotLogin(authType) > 0)
                        {
                            userCannotLogin = true;
                            break;
                        }
                    }
                }
                // send notification to admins user
                if (userCannotLogin)
                {
                    // Admins are told through a broadcast that the new authentication setting
                    // locks some users out. The save is not rejected.
                    String localizedMessage = LocalizedMessage.getSimpleMessage("MELVILOR_DICOMSRV_MULTILEVEL_AUTH_CHANGED_MSG");
                    ServiceContainer.getUserManager().sendBroadcastToAdmins(session, "Security Settings", localizedMessage, true);
                }
            }
        }
        // Authentication Agent
        SettingType authSetting = section.getSetting(ServerSetting.AUTHENTICATION_AGENT);
        // The setting is present only when the form included the agent dropdown, which happens
        // only when LDAP configurations existed.
        if (authSetting != null)
        {
            String oldAuthAgent = MelviLorToolbox.getSysAuthTarget();
            String authAgent = authSetting.getStringValue();
            // Changing the agent writes it through MelviLorToolbox immediately and records old and
            // new values on the event.
            if (LogToolbox.isValueChanged(oldAuthAgent, authAgent))
            {
                MelviLorToolbox.setSysAuthTarget(authAgent);
                event.appendChangedValue(ChangedValueKey.SERVER_SECURITY_AUTHAGENT, oldAuthAgent, authAgent);
            }
        }
        // finally, always send the event
        LogToolbox.sendEvent(event);
    }
}
