/*
 * A top cell that passes its table descriptor's properties, and any extra properties, to
 * TopCellImpl and keeps the descriptor. printContent produces no output of its own and only calls
 * Helper.deprecationWarning.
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

public class ShowArchiveLogsTopCell extends TopCellImpl {
    TableDescriptor m_descriptor;

    /**
     * Passes null as the extra properties, so only the descriptor's table properties reach
     * TopCellImpl.
     */
    public ShowArchiveLogsTopCell(TableDescriptorImpl td) {
        super(td.getTableProperties(), null);
        m_descriptor = td;
    }

    public ShowArchiveLogsTopCell(TableDescriptorImpl td, Properties props) {
        super(td.getTableProperties(), props);
        m_descriptor = td;
    }

    public void printContent(JspSession sess) throws IOException, IMException{
        Helper.deprecationWarning();
    }
}
