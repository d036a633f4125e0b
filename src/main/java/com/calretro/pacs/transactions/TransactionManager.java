/*
 * Tracks transaction IDs in a table accessed through DVCLEntityManager. The static methods create
 * IDs of the form "<selfId>_<number>" and delete rows older than a configured number of hours, and
 * main runs that purge. An instance wraps one ID. setInprocess stores an INPROCESS row with the
 * current time, and setAnswer stores a COMPLETED row with the answer. The readers look up the row
 * for the ID and interpret its status.
 */
package com.calretro.pacs.transactions;

import com.calretro.pacs.entities.DVCLEntity;
import com.calretro.pacs.entities.DVCLEntityFilter;
import com.calretro.pacs.entities.DVCLEntityManager;
import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;
import com.calretro.pacs.viewer.generate.generatedFiles.RootServerConfig;
import com.calretro.pacs.viewer.reader.ServerConfigReader;
import com.calretro.pacs.viewer.reader.configs.stringtag.ConfigIOStringBase;

import mellevex.dotcom.DotcomConfig;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The class for managing transaction IDs in IMSystem
 *
 */
public class TransactionManager {

    /**
     * This is the purge age used when the configured value cannot be read or parsed.
     */
    public static final int DEFAULT_HOURS    = 24;

    static DVCLEntityManager<TransactionEntityEnum> entityManager = TransactionEntityEnum.getManager();

    /**
     * If selfId is "srv1" and the generated number is 42, the result is "srv1_42". With no selfId
     * the result is "ANONYMOUSSERVER_42".
     */
    public static String generateTransactionID() throws SQLException {
        String transID = DotcomConfig.selfId();
        if (transID == null)
            transID = "ANONYMOUSSERVER";

        transID += '_';
        transID += Helper.handleGeneratedNumber("Transaction", 0);
        return transID;
    }

    public static void deleteOldTransactions() throws SQLException {
        int    hours     = DEFAULT_HOURS;
        // Integer.parseInt throws NumberFormatException for a null or non-numeric value, so a
        // missing setting also falls back to DEFAULT_HOURS.
        try {
            ConfigIOStringBase ioTrPurgeTime = new ConfigIOStringBase(
                    "serverConfig/transactionpurgetime");
            RootServerConfig composedConfig =
                    ServerConfigReader.loadServerSettings(true);
            String       hourStr =
                    ioTrPurgeTime.getValueFromConfig(composedConfig);
            hours         = Integer.parseInt(hourStr);
        }
        catch (OwnXMLParseException | NumberFormatException e) {
            Helper.defaultCatch(e);
        }

        // The cutoff is the current time minus hours. With 24 hours, rows whose TIME is at or
        // before this time yesterday are deleted.
        GregorianCalendar old = new GregorianCalendar();
        old.add(GregorianCalendar.HOUR, -hours);
        String time = Helper.calcDayTimeStr(old);

        Map<TransactionEntityEnum, DVCLEntityFilter> filters = new HashMap<>();
        filters.put(TransactionEntityEnum.TIME, new DVCLEntityFilter(
                DVCLEntityFilter.FilterRelation.LESSTHANOREQUAL, time));
        entityManager.deleteEntitiesByFilters(filters);
    }

    /**
     * Runs the purge once; an SQL failure is logged rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            deleteOldTransactions();
        }
        catch (SQLException e) {
            Helper.ERRORLOG("Couldn't delete old transaction IDs: "
                            + Helper.throwable2String(e));
        }
    }


    // class itself
    private String m_transID = null;


    /**
     * Every query and write is keyed on this ID, so a null ID is rejected here rather than later.
     */
    public TransactionManager(String transID) {
        if (transID == null)
            throw new NullPointerException("Transaction ID is null");
        m_transID = transID;
    }

    /**
     * Returns null when no row exists for the ID.
     */
    public TransactionInfo getTransactionInfo() throws SQLException {
        DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
        if (entry == null)
            return null;

        TransactionStatus status = TransactionStatus
                .fromSqlValue(entry.getValue(TransactionEntityEnum.STATUS));
        String    answer =
                entry.getValue(TransactionEntityEnum.ANSWER);
        return new TransactionInfo(status, answer);
    }

    public boolean isInprocess() throws SQLException {
        DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
        if (entry == null)
            return false;

        // Calling equals on the constant gives false, rather than throwing, when the stored status
        // is null.
        return TransactionStatus.INPROCESS.sqlValue.equals(
                entry.getValue(TransactionEntityEnum.STATUS));
    }

    public String getAnswer() throws SQLException {
        DVCLEntity<TransactionEntityEnum> entry = entityManager.getEntity(m_transID);
        // An answer is returned only for COMPLETED rows; a row still INPROCESS, or no row at all,
        // gives null.
        if (entry != null && TransactionStatus.COMPLETED.sqlValue.equals(
                entry.getValue(TransactionEntityEnum.STATUS)))
            return entry.getValue(TransactionEntityEnum.ANSWER);

        return null;
    }

    public void setInprocess() throws SQLException {

        // Both setters build a new entity for the ID with the current time and commit it.
        DVCLEntity<TransactionEntityEnum> entry = entityManager.createNewEntity();
        entry.setValue(TransactionEntityEnum.ID, m_transID);
        entry.setValue(TransactionEntityEnum.STATUS,
                       TransactionStatus.INPROCESS.getSqlValue());
        entry.setValue(TransactionEntityEnum.TIME,
                       Helper.calcDayTimeStr(new GregorianCalendar()));
        entry.commit(true);
    }


    public void setAnswer(String answer) throws SQLException {

        // a null answer is stored as the string "NULL"
        if (answer == null) {
            // The stored value "NULL" is then what getAnswer returns for this transaction.
            answer = "NULL";
        }

        DVCLEntity<TransactionEntityEnum> entry = entityManager.createNewEntity();
        entry.setValue(TransactionEntityEnum.ID, m_transID);
        entry.setValue(TransactionEntityEnum.STATUS,
                       TransactionStatus.COMPLETED.getSqlValue());
        entry.setValue(TransactionEntityEnum.TIME,
                       Helper.calcDayTimeStr(new GregorianCalendar()));
        entry.setValue(TransactionEntityEnum.ANSWER, answer);
        entry.commit(true);
    }
}
