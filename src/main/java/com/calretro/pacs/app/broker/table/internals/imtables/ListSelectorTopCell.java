/*
 * Title cell whose title is the localized "other lists" label followed by ": ". It stores an admin
 * flag, and its rendering only emits a deprecation warning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TitleTopCell;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;
import mellevex.util.LocalizedMessage;

import java.io.IOException;
import java.util.Properties;

public class ListSelectorTopCell extends TitleTopCell
{
    private final boolean m_isAdmin;
    
    public ListSelectorTopCell(TableDescriptor tableDesc, boolean isAdmin)
    {
    	super(tableDesc.getTableProperties(), LocalizedMessage.getSimpleMessage("TOPSELECTORTOPCELL_OTHER_LISTS") + ": " );
        m_isAdmin = isAdmin;
    }
    
    /**
     * Renders no markup; it only calls Helper.deprecationWarning.
     */
    @Override
	public void printContent(JspSession sess) throws IOException,
			IMException 
	{
		Helper.deprecationWarning();
	}

	/**
	 * Same title as the other constructor, but it also forwards extra parameters to the
	 * superclass.
	 */
	public ListSelectorTopCell(TableDescriptorImpl tableDescriptor, boolean isAdmin, Properties extraParams)
	{
		super(tableDescriptor.getTableProperties(), LocalizedMessage.getSimpleMessage("TOPSELECTORTOPCELL_OTHER_LISTS") + ": ", extraParams );
	    m_isAdmin = isAdmin;
	}
}
