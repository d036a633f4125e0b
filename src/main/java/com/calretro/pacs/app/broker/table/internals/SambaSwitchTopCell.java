package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.exception.IMException;
import mellevex.exception.IMSambaAuthRequiredException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

/**
 * Gets the button for switching Samba.
 * 
 */
public class SambaSwitchTopCell extends TopCellImpl
{
    /**
     * Kept for callers only; printContent never reads it and prints nothing.
     */
    Session m_is;
    
    /**
     * Constructs the sambaSwitchTopCell.
     * @param tableDescriptor The table descriptor.
     * @param is The session.
     */
    public SambaSwitchTopCell(TableDescriptorImpl tableDescriptor, Session is)
    {
        // No extra parameters are passed to the base cell in this form.
        super(tableDescriptor.getTableProperties(), null);
        m_is = is;
    }    
    
    /**
     * Constructs the sambaSwitchTopCell with extra parameters.
     * @param tableDescriptor The table descriptor.
     * @param is The session.
     * @param extraParams Extra parameters to pass to the button.
     */
    public SambaSwitchTopCell(TableDescriptorImpl tableDescriptor, Session is, Properties extraParams)
    {
        super(tableDescriptor.getTableProperties(), extraParams);
        m_is = is;
    }    

    /**
     * Deprecated; only issues a deprecation warning.
     */
    public void printContent(JspSession sess) throws IOException, IMSambaAuthRequiredException, IMException
    {
        // Writes no markup at all, so the cell renders empty.
        Helper.deprecationWarning();
    }

    
}
