/*
 * Declares a table cell that is given its TableDescriptor and reports a column span. It is output
 * per row and column index: printed to a JspSession, returned as a String, or sent through
 * printAJAX with a Session. The two-Result forms add a group int.
 */
package com.calretro.pacs.common.interfaces.table;

import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.jsputil.JspSession;

import java.io.IOException;

public interface Cell {
    /**
     * The style values 1, 2 and 4 are distinct bits, so several can be combined in one int, e.g.
     * 1|4 = 5.
     */
    int STYLE_EXTENDED = 1;
    int STYLE_ACTION = 2;
    int STYLE_GROUP_LAST = 4;

    void setTableDescriptor(TableDescriptor tableDescriptor);

    int getColspan();

    void print(JspSession jspSession, Result result, int rowindex, int colindex) throws IOException;

    void print(JspSession jspSession, Result result, Result result1, int rowindex, int colindex, int group) throws IOException;

    String get(Session session, Result result, Result result1, int rowindex, int colindex, int group) throws IOException;

    void printAJAX(Session session, Result result, Result result1, int i, int colindex) throws IOException;
}
