/*
 * Lists the modules allowed to log in with a key, each with a sign alias, a rights array, an
 * impersonation flag and a license flag. The shorter constructors chain to the four-argument one,
 * defaulting impersonation to false and license to true, so only INITSERVICE and LOGGER need no
 * license. getModuleName and fromModuleName convert between a constant and its "@"-prefixed
 * lowercase name.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;

public enum LoginWithKeyModule {

    ACTIONJSP("actionjsp_sign", PacsRight.getPositiveRights(), true),
    FRAMEJSP("framejsp_sign", PacsRight.getPositiveRights(), true),
    PROLIFERATEJSP("proliferatejsp_sign", PacsRight.getPositiveRights(), true),
    REPORTVIEWJSP("reportviewjsp_sign", PacsRight.getPositiveRights(), true),
    VALIDATEJSP("validatejsp_sign", PacsRight.getPositiveRights(), true),
    REPOJSP("repojsp_sign", PacsRight.getPositiveRights(), true),
    CASES("cases_sign", PacsRight.getPositiveRights(), true),
    CLASSES("classes_sign",PacsRight.getPositiveRights(), true),
    ERADLICENSE("eradlicense_sign", PacsRight.getPositiveRights()),
    HERMES("hermes_sign", PacsRight.getPositiveRights()),
    INITSERVICE("initservice_sign",  PacsRight.getPositiveRights(), false, false),
    LOGGER("logger_sign", PacsRight.getPositiveRights(), false, false),
    AUTORETRIEVER("autoretriever_sign", PacsRight.getPositiveRights()),
    USERMANAGER("usermanager_sign", PacsRight.getPositiveRights()),
    /**
     * Aliases are not unique: USERMANAGER, USEREXPORT, USERIMPORT and ADDSUPPORTPW share one, and
     * SETTINGS, DEVICEEXPORT and DEVICEIMPORT share another, so an alias cannot pick out a single
     * constant while getModuleName can.
     */
    USEREXPORT("usermanager_sign", PacsRight.getPositiveRights()),
    USERIMPORT("usermanager_sign", PacsRight.getPositiveRights()),
    ADDSUPPORTPW("usermanager_sign", PacsRight.getPositiveRights()),
    TASKD("taskd_sign", PacsRight.getPositiveRights()),
    WEBSERVICE("webservice_sign", PacsRight.getPositiveRights(), true),
    /**
     * The only constant given an empty rights array instead of PacsRight.getPositiveRights().
     */
    MCS_DOWNLOAD("mcs_download", new PacsRight[0]),
    SETTINGS("settings_sign", PacsRight.getPositiveRights()),
    DEVICEEXPORT("settings_sign", PacsRight.getPositiveRights()),
    DEVICEIMPORT("settings_sign", PacsRight.getPositiveRights()),
    INITBACKUP("initbackup", PacsRight.getPositiveRights());


    private String alias;
    private boolean mayImpersonate;
    private Right[] rights;
    protected boolean needLicense;


    LoginWithKeyModule(String alias, Right[] rights){
        this(alias, rights, false, true);
    }

    LoginWithKeyModule(String alias, Right[] rights, boolean mayImpersonate) {
        this(alias, rights, mayImpersonate, true);
    }

    LoginWithKeyModule(String alias, Right[] rights, boolean mayImpersonate, boolean needLicense) {
        this.alias=alias;
        this.rights=rights;
        this.mayImpersonate=mayImpersonate;
        this.needLicense = needLicense;
    }

    public String getAlias() {
        return alias;
    }

    public String getModuleName() {
        return "@" + this.toString().toLowerCase();
    }

    public Right[] getRights() {
        return this.rights;
    }

    public boolean mayImpersonate() {
        return this.mayImpersonate;
    }

    public boolean needLicense(){
        return this.needLicense;
    }

    public static LoginWithKeyModule fromModuleName (String moduleName) throws IllegalArgumentException{
        if (moduleName.startsWith("@")){
            return valueOf(moduleName.substring(1).toUpperCase());
        } else {
            return valueOf(moduleName.toUpperCase());
        }
    }
}
