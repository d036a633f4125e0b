/*
 * Declares a record result that callers walk through with next, reset and close, reading field
 * values, row IDs, sort values and counts, most of it through a Session. It also covers
 * aggregation over group-by fields, neighbour-row lookup from a record's values, and table
 * parameters. The nested ExpandMode enum pairs each expansion mode with a code string and a
 * message key, and tells which record groups a mode includes.
 */
package com.calretro.pacs.common.interfaces.result;

import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.FieldValueProvider;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.util.LocalizedMessage;

import java.util.List;
import java.util.Properties;

public interface Result extends FieldValueProvider
{
    public List<String> getErrors();
    public void setRecordSource(String recordSource);
    public String getRecordSource();
    public TableDescriptor getDescriptor();
    public boolean next(Session sess);
    public long getRowNum();
    public boolean reset();
    public void close();
    public String[] findRow(Session sess, String value);
    public String[] getValues(Session sess, String fields);

    public String getValue(Session sess, String fieldName);
    public String getValue(Session sess, String fieldName, String id);


    public int countAll(Session sess);     // does count on all records
    public boolean generateResult(Session sess);

    public String[] getIDFields();
    public String getRowID(Session sess);
    public FieldManager getFieldManager();
    public String[] getSortWithExtras(String[] sort);
    public int compare(Session sess, Properties record);
    public String[] getNeighbourRowsByValues(Properties nextRecord) throws Throwable;
    public String[] getExtraSorts();
    public Properties getSortingValues(Session sess);

    public Properties getValues(Session sess, String fieldNames[]);
    public String getDebug();

    public static enum ExpandMode { EXP_NONE("none", "DCACTION_EXP_NONE2"),
        EXP_RELEV("relevant priors", "DCACTION_EXP_RELEV2"),
        EXP_PRIOR("all priors", "DCACTION_EXP_PRIOR2"),
        EXP_RELEV_ONLY("relevant priors only", "DCACTION_EXP_RELEV_ONLY"),
        EXP_PRIOR_ONLY("all priors", "DCACTION_EXP_PRIOR2_ONLY");

        String m_code;
        String m_local;
        String m_image;

        ExpandMode(String code, String local)
        {
           m_code = code;
            m_local = local;
        }

        /**
         * True for the three modes without the ONLY suffix; EXP_RELEV_ONLY and EXP_PRIOR_ONLY
         * return false here.
         */
        public boolean hasCurrent()
        {
            return (this == EXP_NONE || this == EXP_PRIOR || this == EXP_RELEV);
        }

        /**
         * hasRelevPriors and hasAllPriors split the modes into two pairs, each a mode plus its
         * ONLY variant; EXP_NONE answers false to both.
         */
        public boolean hasRelevPriors()
        {
            return(this == EXP_RELEV || this == EXP_RELEV_ONLY);
        }

        public boolean hasAllPriors()
        {
            return(this == EXP_PRIOR || this == EXP_PRIOR_ONLY);
        }

        public String getCode()
        {
            return m_code;
        }

        /**
         * The message key is resolved through LocalizedMessage on each call rather than stored, so
         * no text is kept in the constant.
         */
        public String getLocalized()
        {
            return LocalizedMessage.getSimpleMessage(m_local);
        }

        /**
         * Accepts either a code or a message key, scanning constants in declaration order and
         * checking the code before the key for each one. Example: "all priors" returns EXP_PRIOR,
         * because EXP_PRIOR is declared before EXP_PRIOR_ONLY, which has the same code.
         */
        public static ExpandMode getExpandModeFor(String strValue)
        {
            for (ExpandMode em : ExpandMode.values())
            {
                if (em.m_code.equals(strValue))
                {
                    return em;
                }
                if (em.m_local.equals(strValue))
                {
                    return em;
                }
            }
            // Unknown, empty or null input falls back to EXP_NONE; null never matches, because
            // equals is called on the stored strings, not on the argument.
            return EXP_NONE;
        }
    }
    
    void setRefreshingFields(String[] rFields);
    boolean isRefreshing(String rFields);
    TableParams getTableParams();
    void setTableParams(TableParams tableParams);
    String[] getRequiredFields();
    public Properties aggregate( Session sess, String[] groupByFlds, String[] aggregateFlds, String AggFunction) throws IMException;
    public String getFieldValue(Session sess, String field, String rowId);      //get field value from specific record
    public String[] getFieldValues(Session sess, String field);
}
