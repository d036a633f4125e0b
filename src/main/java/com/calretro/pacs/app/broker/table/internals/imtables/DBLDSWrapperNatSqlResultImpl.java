package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.common.interfaces.result.DBLDSWrapperNatSqlResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.types.QueryPart;
import com.calretro.pacs.modules.gwt.session.user.User;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMGeneralException;
import mellevex.layout.datasource.DBLayoutDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQL result using natural joins, working in record, SQL 1:N or SQL 1:1 mode.
 */
public class DBLDSWrapperNatSqlResultImpl extends DBLDSWrapperSqlResultImpl implements DBLDSWrapperNatSqlResult {

    private final TableMode m_iTableMode;

    /**
     * Forwards to the other constructor.
     */
    public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc,
            DBLayoutDataSource dataSource,
            User user,
            TableMode tableMode) {
        this(tableDesc, dataSource, user, tableMode, true, true);
    }

    // also checks the validity of the mode set.
    protected TableMode getTableMode(TableDescriptor tableDesc, TableMode tableMode) {
        // SQL 1:1 is allowed only when every field is read from the main table. Otherwise it falls
        // back to record mode when there are no record fields, and to SQL 1:N when there are.
        if (tableMode == TableMode.SQL_11_MODE && !isQPMainTableOnly(super.createFullSelectClause(false))) {
            tableMode = (tableDesc.getFields() == null) ? TableMode.RECORD_MODE : TableMode.SQL_1N_MODE;
        }
        return tableMode;
    }

    protected TableMode getTableMode() {
        return m_iTableMode;
    }

    // true if the query part needs no table other than the main table.
    protected boolean isQPMainTableOnly(QueryPart qp) {
        String mainTable = m_dataSource.getMainTable();
        // Mutates the QueryPart that is passed in; callers here always pass a freshly built one.
        qp.m_neededInnerTables.remove(mainTable);
        qp.m_neededLeftTables.remove(mainTable);
        return qp.m_neededInnerTables.isEmpty() && qp.m_neededLeftTables.isEmpty();
    }

    /**
     * Sets the m_iTableMode.
     */
    public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc,
            DBLayoutDataSource dataSource,
            User user,
            TableMode tableMode,
            boolean hideInternalRecords,
            boolean hideDeletedRecords) {
        super(tableDesc, dataSource, user, hideInternalRecords, hideDeletedRecords);

        // the table desc has got record fields as m_fields or not.
        m_iTableMode = getTableMode(tableDesc, tableMode);
    }

    /**
     * Helper function, whose task is simple often-used "fast init".
     * if record or sql 1:N based, the natural default is iff there's record fields or not.
     */
    public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc,
            DBLayoutDataSource dataSource,
            User user) throws IMGeneralException {
        this(tableDesc,
                dataSource,
                user,
                (tableDesc.getFields() == null) ? TableMode.RECORD_MODE : TableMode.SQL_1N_MODE);
    }

    /**
     * Helper function, whose task is simple often-used "fast init".
     * if record or sql 1:N based, the natural default is iff there's record fields or not.
     */
    public DBLDSWrapperNatSqlResultImpl(TableDescriptor tableDesc,
            DBLayoutDataSource dataSource,
            User user,
            boolean hideDeletedRecords) throws IMException {
        this(tableDesc,
                dataSource,
                user,
                (tableDesc.getFields() == null) ? TableMode.RECORD_MODE : TableMode.SQL_1N_MODE,
                true,
                hideDeletedRecords);
    }

    /**
     * Overrides the one from super class.
     *
     */
    @Override
    protected QueryPart createSelectClause(Set<String> unionOrderFields) {
        // Outside SQL 1:1 mode the main rows are selected and the values are fetched separately
        // per row.
        if (m_iTableMode != TableMode.SQL_11_MODE) {
            return super.createSelectClause(unionOrderFields);
        } else {
            return super.createFullSelectClause(false);
        }
    }

    /**
     * Builds the from clause with natural joins.
     */
    @Override
    protected String createFromClause(List<DBLDSWrapperSqlResultImpl.JoinTableSet> tables) {
        return createNaturalFromClause(tables, m_dataSource, getIgnoredIndexes());
    }

    /**
     * Calc fieldvalue/fieldvalues cache
     */
    private final Map<String, String[]> calcValCache = new HashMap<String, String[]>();

    /**
     * The main value gathering algo controlled here, with possibility
     * to specialize in "SQL 1:N resultset-based mode"(super class impl)
     * or "record based" mode(very easy).
     */
    @Override
    public String[] getFieldValues(Session session, String field) {
        // With calc-on-demand, a computed field is evaluated once per row and cached. nextRow
        // clears the cache.
        if (getTableParams().isCalcOnDemand() && IMBaseFieldManagerImpl.staticIsCalculated(field)) {
            if (!calcValCache.containsKey(field)) {
                calcValCache.put(field, new String[]{getCalcFieldValue(session, field)});
            }
            return calcValCache.get(field);
        }

        switch (m_iTableMode) {
            case RECORD_MODE:
                return m_dataSource.getAllValues(session, field);
            case SQL_1N_MODE:
                // m_actRecord is filled by fillRecord in nextRow; before the first row it holds no
                // current values.
                return m_actRecord.get(field);
            case SQL_11_MODE: {
                String val = super.getSuperFieldValue(session, field, null);
                if (val == null) {
                    // In SQL 1:1 mode a null value becomes an empty array, never null.
                    return new String[0];
                }
                return new String[]{val};
            }
            default:
                throw new RuntimeException("invalid tablemode: " + m_iTableMode);
        }
    }

    @Override
    protected boolean nextRow(Session session) {
        // data fill here
        if (!super.nextRow(session)) {
            return false;
        }
        // The cache is cleared only when a new row exists, so values from the previous row are
        // never returned.
        calcValCache.clear();

        if (m_iTableMode == TableMode.RECORD_MODE) {
            // position the datasource on the current row.
            m_dataSource.setRowID(super.getSuperFieldValue(session, m_mainIDFieldIDs, null));

        } else if (m_iTableMode == TableMode.SQL_1N_MODE) {
            fillRecord(super.getSuperFieldValue(session, m_mainIDFieldIDs, null), false);
        }

        return true;
    }

    @Override
    public String getFieldValue(Session session, String strField, String strDefault) {
        if (m_iTableMode != TableMode.RECORD_MODE) {
            return super.getFieldValue(session, strField, strDefault);
        }
        try {
            // In record mode, multiple values are joined with a backslash, the DICOM multi-value
            // separator. Any failure returns strDefault.
            return String.join("\\", getFieldValues(session, strField));
        } catch (Throwable e) {
            return strDefault;
        }
    }
}
