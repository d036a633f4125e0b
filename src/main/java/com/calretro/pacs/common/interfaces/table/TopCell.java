/*
 * A cell printed above a table through a JspSession, with methods for its content, the whole cell
 * and a separator, each able to throw IMException.
 */
package com.calretro.pacs.common.interfaces.table;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;

import java.io.IOException;

public interface TopCell {
    void printContent(JspSession jspSession) throws IOException, IMException;

    void print(JspSession jspSession) throws IOException, IMException;

    void printSeparatorTD() throws IOException, IMException;
}
