/*
 * A top cell that hands the descriptor's table properties, and optional extra properties, to
 * TopCellImpl and stores the descriptor. printContent only calls Helper.deprecationWarning and
 * prints nothing itself.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class ShowCountsTopCell extends TopCellImpl {
    public static final String SHOW_SIZES_PAR = "cShowSizes";
    /**
     * Typed as TableDescriptorImpl here, while the other top cells hold a TableDescriptor.
     */
    TableDescriptorImpl m_descriptor;

    /**
     * Equivalent to passing null extra properties to the other constructor.
     */
    public ShowCountsTopCell(TableDescriptorImpl td) {
        super(td.getTableProperties(), null);
        m_descriptor = td;
    }

    public ShowCountsTopCell(TableDescriptorImpl td, Properties props) {
        super(td.getTableProperties(), props);
        m_descriptor = td;
    }

    public void printContent(JspSession sess) throws IOException, IMException{
        Helper.deprecationWarning();
    }

}
