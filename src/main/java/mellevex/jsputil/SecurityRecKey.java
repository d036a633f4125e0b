/*
 * Lists the security options, each tied to its server setting and to the key used when a change to
 * it is recorded. Three options carry a default value: "false" for duplicate contacts, "6" for the
 * confirm length and the shared default character set for the confirm characters.
 */
package mellevex.jsputil;

import com.calretro.pacs.modules.gwt.descriptors.settings.ServerSetting;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.ChangedValueKey;

public enum SecurityRecKey {
  
  optSecure(ServerSetting.SECURE_CONNECTION, ChangedValueKey.SERVER_SECURITY_CONNECTION),
  optTimeout(ServerSetting.INACTIVITY_TIMEOUT, ChangedValueKey.SERVER_SECURITY_INACTIVITYTIMEOUT),
  optAuthType(ServerSetting.AUTHENTICATION_TYPE, ChangedValueKey.SERVER_SECURITY_AUTHENTICATION_LEVEL),
  optMlacExpiryInSec(ServerSetting.MLAC_EXPIRY, ChangedValueKey.SERVER_SECURITY_MLAC_EXPIRY),
  optPermitDupContacts(ServerSetting.PERMIT_DUPLICATE_CONTACTS, ChangedValueKey.SERVER_SECURITY_PERMIT_DUP_CONTACTS,String.valueOf(false)),
  optMfaConfirmLength(ServerSetting.MFA_CONFIRM_LENGTH, ChangedValueKey.SERVER_SECURITY_MFA_CONFIRM_LENGTH,String.valueOf(6)),
  optMfaConfirmChars(ServerSetting.MFA_CONFIRM_CHARS, ChangedValueKey.SERVER_SECURITY_MFA_CONFIRM_CHARS,SecuritySettingsConsts.DEFAULT_CONFIRMCODE_CHARS);

  private ServerSetting serverSetting;
  private ChangedValueKey logKey;
  private String defaultValue;
  
  SecurityRecKey(ServerSetting serverSetting, ChangedValueKey logKey, String defaultValue) {
    this.serverSetting = serverSetting;
    this.logKey = logKey;
    this.defaultValue = defaultValue;
  }
  /**
   * Options built with two arguments get a null default, so getDefaultValue returns null for the
   * secure connection, timeout, authentication type and expiry options.
   */
  SecurityRecKey(ServerSetting serverSetting, ChangedValueKey logKey) {
    this(serverSetting, logKey, null);
  }

  public ServerSetting getServerSetting() {
    return serverSetting;
  }
  
  public ChangedValueKey getLogKey() {
    return logKey;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

}
