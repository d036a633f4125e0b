/*
 * Top cell that stores a table descriptor and a logged flag, with a constructor that passes extra
 * parameters to TopCellImpl. Printing only emits a deprecation warning, so neither stored field
 * affects output here.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class UsersLoggedTopCell extends TopCellImpl {


	boolean					m_logged;
	TableDescriptorImpl		m_descriptor;

public UsersLoggedTopCell(TableDescriptorImpl tableDescriptor, boolean isLogged) {
		// Delegates with null extra parameters.
		this(tableDescriptor, isLogged, null);
}

public UsersLoggedTopCell(TableDescriptorImpl tableDescriptor, boolean isLogged, Properties extraParams){
		super(tableDescriptor.getTableProperties(), extraParams);
		m_descriptor	= tableDescriptor;
		m_logged 		= isLogged;
}


@Override
public void printContent(JspSession sess) throws IOException, IMException {
	Helper.deprecationWarning();
}

}
