/*
 * Maps the wormhole queue table's five columns (id, time tag, replica, command and params) to
 * column ids and database names for the entity framework, and supplies a manager bound to that
 * table. Each constant resolves its database name once, when the enum is initialized.
 */
package com.calretro.pacs.wormhole.queue;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum WHQueueEntityEnum implements DVCLEntityEnum {
  ID(ColidEnum.WHQI.toString()),
  TIMETAG(ColidEnum.WHQT.toString()),
  REPLICA(ColidEnum.WHQD.toString()),
  COMMAND(ColidEnum.WHQC.toString()),
  PARAMS(ColidEnum.WHQP.toString());

  private final String m_colid;
  private final String m_dbName;

  public static DVCLEntityManager<WHQueueEntityEnum> getManager() {
    // Each call creates a new manager; Replicator keeps one in a static field.
    return new DVCLEntityManager<>(WHQueueEntityEnum.class);
  }

  private WHQueueEntityEnum(String colid) {
    m_colid = colid;
    m_dbName = IMBaseFieldManagerImpl.staticGetDbName(colid.toString());
  }

  @Override
  public String getColid() {
    return m_colid;
  }

  @Override
  public String getDbName() {
    return m_dbName;
  }

  @Override
  public String getTableEnvName () {
    // All five columns report the same table key.
    return TableEnum.WORMHOLEQUEUETBL.getTableEnvKey();
  }
}
