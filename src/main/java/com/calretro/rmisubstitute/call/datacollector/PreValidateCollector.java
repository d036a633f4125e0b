/*
 * Supplies the pre-validate data collector: the peer-type logic of the parent class drives it, and
 * this class answers its hierarchy questions (parent, backup target, children, self ID,
 * database-only flag) from DOTCOMHELPER. The per-peer work itself yields only an empty string.
 */
package com.calretro.rmisubstitute.call.datacollector;

import com.calretro.rmisubstitute.RMIContext;

import java.sql.SQLException;

public class PreValidateCollector extends AbstractDataCollectorByPeerType<String>
{
    public static final String CALLNAME = "DataCollector.PreValidate";

    @Override
    protected String runSingle(RMIContext context) throws Exception
    {
		// The per-peer payload is always the empty string; nothing is computed here.
		return "";
    }

    @Override
    protected String getParent() throws Exception
    {
        try
        {
            return DOTCOMHELPER.getParentIDFromDB();
        }
        catch (SQLException e)
        {
            // If defaultCatch returns normally, control falls through to the throw below, so the
            // caller sees a generic Exception instead of the SQLException; exceptions of other
            // types propagate unchanged.
            HELPER.defaultCatch(e);
        }
        throw new Exception("Couldn't get Parent ID from the Devices Table!");
    }

    @Override
    protected boolean amIDBOnly() throws Exception
    {
        return DOTCOMHELPER.amIDBOnly();
    }

    @Override
    protected String getBackupTarget() throws Exception
    {
        try
        {
            return DOTCOMHELPER.getBackupTargetFromDB();
        }
        catch (SQLException e)
        {
            HELPER.defaultCatch(e);
        }
        throw new Exception("Couldn't get Backup Target ID from the Devices Table!");
    }

    @Override
    protected String[] getChildren() throws Exception
    {
        try
        {
            return DOTCOMHELPER.getChildrenFromDB();
        }
        catch (SQLException th)
        {
            // Unlike getParent and getBackupTarget, a SQLException here is only written to the
            // error log before the generic exception is thrown.
            HELPER.ERRORLOG("PreValidateCollector.getChildren", "EXCEPTION: " + HELPER.toString(th));
        }

        throw new Exception("Couldn't get Children's ID from the Devices Table!");
    }

    @Override
    protected String getSelfId() throws Exception
    {
        return DOTCOMHELPER.readSelfID();
    }

    @Override
    public String getCallName()
    {
        return CALLNAME;
    }

    private static final long serialVersionUID = 1L;
}
