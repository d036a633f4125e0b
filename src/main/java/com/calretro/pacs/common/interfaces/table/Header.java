/*
 * A column header that is given its TableDescriptor and column span, then printed as two separate
 * rows through a JspSession, each call taking a fill flag.
 */
package com.calretro.pacs.common.interfaces.table;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public interface Header {

    void setTableDescriptor(TableDescriptor tableDescriptor);

    void setColspan(int colspan);

    void printFirstRow(JspSession jspSession, boolean fill) throws IOException;

    void printSecondRow(JspSession jspSession, boolean fill) throws IOException;
}
