/*
 * A top cell whose constructors pass the table descriptor's properties, plus optional extra
 * properties, to TopCellImpl and keep the descriptor in m_descriptor. printContent writes nothing
 * itself; it only calls Helper.deprecationWarning.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

public class SeeSummaryTopCell extends TopCellImpl {
    TableDescriptor m_descriptor;

    /**
     * Same as the two-argument form with null extra properties.
     */
    public SeeSummaryTopCell(TableDescriptorImpl td) {
        super(td.getTableProperties(), null);
        m_descriptor = td;
    }

    public SeeSummaryTopCell(TableDescriptorImpl td, Properties props) {
        super(td.getTableProperties(), props);
        m_descriptor = td;
    }

    public void printContent(JspSession sess) throws IOException, IMException{
        Helper.deprecationWarning();
    }
}
