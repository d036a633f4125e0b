/*
 * Abstract footer base that holds the table descriptor and a column span (default 1) for
 * subclasses, which do the actual output in print.
 */
package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.Footer;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class FooterImpl
implements Footer{
	protected TableDescriptor m_descriptor;
	protected int m_colspan;

	/**
	 * The descriptor stays null until setTableDescriptor is called.
	 */
	public FooterImpl(){
		m_descriptor = null;
		m_colspan = 1;
	}

	public FooterImpl(TableDescriptor newDescriptor){
		m_descriptor = newDescriptor;
		m_colspan = 1;
	}

	public void setTableDescriptor(TableDescriptor newDescriptor){
		m_descriptor = newDescriptor;
	}

	public void setColspan(int newColspan){
		m_colspan = newColspan;
	}

	/**
	 * Completely prints the footer.
	 */
	public abstract void print(PrintWriter pw)throws IOException;
}
