/*
 * A top cell for a table whose printContent only emits a deprecation warning through Helper and
 * writes no content. Both constructors pass the descriptor's table properties to TopCellImpl, the
 * second adding caller-supplied properties, and keep the descriptor.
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

/**
 * CollectLogsTopCell is deprecated; printing it only emits a deprecation warning.
 */
public class CollectLogsTopCell extends TopCellImpl {

    /**
     * Stored by both constructors but not read in the code here.
     */
    TableDescriptor m_descriptor;

    public CollectLogsTopCell (TableDescriptorImpl td) {
        super (td.getTableProperties(), null);
        m_descriptor = td;
    }

    public CollectLogsTopCell (TableDescriptorImpl td, Properties props) {
        super (td.getTableProperties(), props);
        m_descriptor = td;
    }

    @Override
    public void printContent(JspSession sess) throws IOException, IMException {

        Helper.deprecationWarning();

    }
}
