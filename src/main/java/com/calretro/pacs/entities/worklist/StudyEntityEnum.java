/*
 * Lists the study table's columns as enum constants. Each one keeps its column id and a database
 * column name resolved once during enum initialization. getManager creates a fresh generic
 * DVCLEntityManager over all ten constants, and getTableEnvName binds every one of them to the
 * study table's environment key, so rows read through it come from that table.
 */
package com.calretro.pacs.entities.worklist;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.entities.DVCLEntityEnum;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.entities.TableEnum;
import com.calretro.pacs.modules.gwt.descriptors.ColidEnum;

public enum StudyEntityEnum implements DVCLEntityEnum {   
    
    /**
     * STYIUID shares the SYUI column id with ObjectEntityEnum.STYIUID. The study table key
     * returned by getTableEnvName is what places this one in the study table.
     */
    STYIUID(ColidEnum.SYUI.toString()),  // SYUI                    
    DELETED(ColidEnum.STDE.toString()),  // STDE
    ACCNO(ColidEnum.ACCN.toString()),    // ACCN
    BODYPART(ColidEnum.BDYP.toString()), // BDYP
    MAINST(ColidEnum.STAT.toString()),   // STAT
    MODALITY(ColidEnum.MODY.toString()), // MODY
    PID(ColidEnum.PAID.toString()),      // PAID
    PNAME(ColidEnum.PANM.toString()),    // PANM
    STYDATETIME(ColidEnum.SYDT.toString()), // SYDT
    STYDESCR(ColidEnum.DSCR.toString());    // DSCR
    
    
    private final String m_colid;
    private final String m_dbName;
    
    public static DVCLEntityManager<StudyEntityEnum> getManager() {
        return new DVCLEntityManager<StudyEntityEnum>(StudyEntityEnum.class);
    }
    
    private StudyEntityEnum(String colid) {
        m_colid = colid;
        // The column name is computed once here during enum initialization and reused by every
        // later getDbName call.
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
    public String getTableEnvName() {
        return TableEnum.STUDYTBL.getTableEnvKey();
    }
}
