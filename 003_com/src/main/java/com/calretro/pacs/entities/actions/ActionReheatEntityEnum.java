/*
 * Maps each reheat setting to a column id and to the database column name derived from it. All
 * constants belong to the table ACTIONREHEATTBL.
 */
package com.calretro.pacs.entities.actions;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum ActionReheatEntityEnum
  implements DVCLEntityEnum {

  actionid(ColidEnum.ACID.toString()),
  preserveCache(ColidEnum.ACPC.toString()),
  relPri(ColidEnum.ACRP.toString()),
  reheatDeleteMode(ColidEnum.ACRM.toString());

  private String m_dbName;
  private String m_colid;

  ActionReheatEntityEnum(String colid) {
    m_colid = colid;
    // The database name is resolved once per constant, when the enum class is first loaded.
    m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid);
  }

  @Override
  public String getTableEnvName() {
    return "ACTIONREHEATTBL";
  }

  @Override
  public String getColid() {
    return m_colid;
  }

  @Override
  public String getDbName() {
    return m_dbName;
  }
}
