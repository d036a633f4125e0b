/*
 * Table parameters for relevant lists that report every configured field plus the RSRC source
 * column, which the checkbox cell reads as the device.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableParamsImpl;
import com.calretro.pacs.common.interfaces.list.ListDescriptor;
import com.calretro.pacs.common.interfaces.table.RelevantTableParams;

import java.util.Vector;

/**
 * Relevant adds an extra field, Source (RSRC).
 */
public class RelevantTableParamsImpl extends TableParamsImpl implements RelevantTableParams
{
    public RelevantTableParamsImpl(ListDescriptor listDescriptor)
    {
        super(listDescriptor, false);
    }

    /**
     * Appends "RSRC" as the last field.
     */
    public String[] getFields()
    {
        // A new array is built on each call; for example, {"PN","SYUI"} becomes
        // {"PN","SYUI","RSRC"}. A null list from the superclass stays null instead of becoming
        // just RSRC.
        String[] fields = super.getFields();
        if (fields == null)
            return null;
        Vector<String> v = new Vector<String>();
        for (int i = 0; i < fields.length; i++)
            v.add(fields[i]);
        v.add("RSRC");
        return (String[]) v.toArray(new String[0]);
    }
}
