package com.calretro.pacs.app.broker.table.internals;

import com.calretro.pacs.common.interfaces.table.Header;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public abstract class HeaderImpl
    implements Header{
    protected TableDescriptor m_descriptor;
    protected int m_colspan;

    public HeaderImpl(){
        m_descriptor = null;
        m_colspan = 1;
    }

    public HeaderImpl(TableDescriptor newDescriptor){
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
     * Completely prints the header.
     * Prints two rows, the first row contains the header for the column,
     * the second row contains the filter
     */
    public abstract void printFirstRow(JspSession pw, boolean editFlag)throws IOException;
    public abstract void printSecondRow(JspSession pw, boolean editFlag)throws IOException;
}
