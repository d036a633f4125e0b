/*
 * Maps each constant to one column of the access table, pairing a column id with the database
 * column name. Each constructor resolves that name once, during class initialization, through the
 * table broker taken from the Connector singleton, so the broker must be reachable before the enum
 * is first used. Later calls just return stored strings, and the shared TABLE constant supplies
 * table-level names.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.EntityIdEnum;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum AccessEntityEnum implements EntityIdEnum, DVCLEntityEnum {

    userid(ColidEnum.USID),
    passwd(ColidEnum.UPWD),
    multiauthcode(ColidEnum.UMAC),
    multiauthtime(ColidEnum.UMAT),
    username(ColidEnum.UNAM),
    email1(ColidEnum.MAIL),
    email2(ColidEnum.EMA2),
    email3(ColidEnum.EMA3),
    address(ColidEnum.ADDR),
    phone1(ColidEnum.UPH1),
    phone2(ColidEnum.UPH2),
    userpwexp(ColidEnum.UPEX),
    userpwexpdays(ColidEnum.UPXD),
    userpwrevalidated(ColidEnum.UPRV),
    userpwchange(ColidEnum.UPMC),
    userpwexpdate(ColidEnum.UDAT),
    userpwlogincount(ColidEnum.ULOC),
    usermostusedloc(ColidEnum.UMUL),
    usertimezone(ColidEnum.UTMZ),
    agroup(ColidEnum.UGRP),
    userlocked(ColidEnum.ULCK),
    userlockedsince(ColidEnum.ULCT),
    userfailedlogins(ColidEnum.UFAI),
    userautounlock(ColidEnum.UAUL),
    useractualunlock(ColidEnum.UAU2),
    rights(ColidEnum.URGT),
    usernote(ColidEnum.UNOT),
    usrauthtarget(ColidEnum.USAT),
    radiologistid(ColidEnum.URAI),
    flag(ColidEnum.UFLG),
    acksystem(ColidEnum.UACS),
    ackwebviewer(ColidEnum.UACW),
    version(ColidEnum.UVER),
    userforwarddev(ColidEnum.UDEV),
    codeforpw(ColidEnum.UCOD),
    userlocneeded(ColidEnum.URLE),
    restrictserver(ColidEnum.URES),
    accounttype(ColidEnum.UTYP),
    creationdate(ColidEnum.UCRE),
    studyCleanupAck(ColidEnum.UASC);
    
    private static final TableEnum TABLE = TableEnum.ACCESSTBL;
    /**
     * Set once per constant in the constructor and never changed afterwards.
     */
    private String fieldName;

    private AccessEntityEnum(ColidEnum colid) {

        // Runs once per constant while the enum class loads; if this lookup or the cast throws,
        // the whole class fails to initialize.
        TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);
        fieldName = tb.getDbName(colid.toString());
        this.colid = colid.toString();

    }
    private String colid;

    /** The column id the table broker names this column by. */
    @Override
    public String getColid() {
        return colid;
    }

    /** The database column name, as getFieldName gives it. */
    @Override
    public String getDbName() {
        return getFieldName();
    }


    public String getFieldName() {
        return fieldName;
    }

    @Override
    public String getTableEnvName() {
        // Gives the table's environment key, unlike tbl, which gives its SQL name.
        return TABLE.getTableEnvKey();
    }

    @Override
    public String getIdFieldName() {
        // The key column is userid's resolved name, so every constant returns the same value.
        return userid.getFieldName();
    }

    @Override
    public String toString() {
        // Returns the database column name rather than the constant name, so valueOf on this
        // result only works where the two happen to match; name() still gives the constant name.
        return getFieldName();
    }

    /**
     * A generic manager over the access table; each call creates a new one.
     */
    public static DVCLEntityManager<AccessEntityEnum> getManager() {
        return new DVCLEntityManager<>(AccessEntityEnum.class);
    }

    public static String tbl() {
        return TABLE.getTableSQLName();
    }
}
