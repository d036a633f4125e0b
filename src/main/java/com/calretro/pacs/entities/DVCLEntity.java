package com.calretro.pacs.entities;

import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.pointer.FieldPointer;
import mellevex.types.date.IMTypeDt;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Entity backed by a DBLDSRecord, with typed access to its fields through an enum.
 */
public class DVCLEntity<T extends Enum<T> & DVCLEntityEnum> {
    /**
     * Reads and writes of fields go straight through to this record, keyed by the column id of
     * each enum entry.
     */
    private final DBLDSRecord m_rec;
    /**
     * Column ids of the record's id fields, so setValue knows when a change affects the row
     * identity.
     */
    private final Set<String> m_idColidSet;

    public DVCLEntity(DBLDSRecord rec) {
        m_rec = rec;
        m_idColidSet = new HashSet<>();
        for (FieldPointer fp : rec.m_IDfields) {
            m_idColidSet.add(fp.m_sfieldID);
        }
    }

    public Date getDateValue(T field) {
        String resStr = getValue(field);
        // Null, empty and the literal text NULL all count as no date. A parse failure is logged
        // together with its input and also gives null.
        if (resStr == null || "".equals(resStr) || "NULL".equals(resStr)) {
            return null;
        }
        try {
            return IMTypeDt.fromSqlStr(resStr);
        } catch (Exception e) {
            Helper.ERRORLOG("The following exception was caused by the following input: \"" + resStr + "\"");
            Helper.defaultCatch(e);
            return null;
        }
    }

    public Boolean getBooleObjValue(T field) {
        String resStr = getValue(field);

        if (resStr == null) {
            return null;
        }
        resStr = resStr.toLowerCase();
        // Any value beginning with y or Y, or equal to true in any case, is true; everything else,
        // including the empty string, is false.
        return resStr.startsWith("y") || "true".equals(resStr);
    }

    public boolean getBooleValue(T field, boolean defValue) {
        String resStr = getValue(field);

        if (resStr == null) {
            return defValue;
        }
        resStr = resStr.toLowerCase();
        return resStr.startsWith("y") || "true".equals(resStr);
    }

    public Integer getIntObjValue(T field) {
        String resStr = getValue(field);
        if (resStr == null) {
            return null;
        }
        // Only null falls back; an empty or non-numeric value throws NumberFormatException here
        // and in the other numeric getters.
        return Integer.parseInt(resStr);
    }

    public int getIntValue(T field, int defValue) {
        String resStr = getValue(field);
        if (resStr == null) {
            return defValue;
        }
        return Integer.parseInt(resStr);
    }

    public Long getLongObjValue(T field) {
        String resStr = getValue(field);
        if (resStr == null) {
            return null;
        }
        return Long.parseLong(resStr);
    }

    public long getLongValue(T field, long defValue) {
        String resStr = getValue(field);
        if (resStr == null) {
            return defValue;
        }
        return Long.parseLong(resStr);
    }

    public String getValue(T field) {
        // Asks for empty values too, so an empty column gives an empty string.
        return m_rec.getCurrentValue(field.getColid(), true/*inclEmpty*/);
    }

    public void setValue(T field, Integer value) {
        setValue(field, value == null ? null : Integer.toString(value));
    }

    public void setValue(T field, Long value) {
        setValue(field, value == null ? null : Long.toString(value));
    }

    public void setValue(T field, Instant value) {
        setValue(field, value == null ? null : IMTypeDt.toSqlStrUs(value));
    }

    public void setValue(T field, Date value) {
        setValue(field, value == null ? null : IMTypeDt.toSqlStr(value));
    }

    public void setValue(T field, Boolean value) {
        // Booleans are stored as Y or N, and the getters read both back.
        setValue(field, value == null ? null : value ? "Y" : "N");
    }

    public void setNullValue(T field) {
        m_rec.setNullValue(field.getColid());
    }

    /**
     * Set the field to the specified value
     *
     * @param field The enum entry for the wanted field
     * @param value The new value that will be applied to the field
     */
    public void setValue(T field, String value) {
        m_rec.setValue(field.getColid(), value);

        // Changing an id column rebuilds the record id from the values, and a successful rebuild
        // lets the record re-check whether it is now a new row.
        if (m_idColidSet.contains(field.getColid())) {
            if (m_rec.setIdFromValues()) {
                m_rec.checkAndSetNewState();
            }
        }
    }

    /**
     * Mark the entity to be deleted from the table upon first commit operation
     */
    public void setDeleted() {
        m_rec.setDeleted();
    }

    /**
     * Commits the changes, inserts or deletes the row
     *
     * @param isReplace Should this be a replacing statement that will update the row if already exists with the same id
     * @throws SQLException
     */
    public void commit(boolean isReplace) throws SQLException {
        m_rec.commit(null, isReplace);
    }

    /**
     * Inserts or deletes the row
     *
     * @throws SQLException
     */
    public void commit() throws SQLException {
        commit(false);
    }
}
