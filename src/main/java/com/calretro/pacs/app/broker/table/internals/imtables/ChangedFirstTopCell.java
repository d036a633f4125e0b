/*
 * A top cell for a table that keeps its table descriptor and centres its content by default, but
 * printing it only emits a deprecation warning through Helper and writes no content. Both
 * constructors pass the descriptor's table properties to TopCellImpl, the second with extra
 * properties.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TableDescriptorImpl;
import com.calretro.pacs.app.broker.table.internals.TopCellImpl;

import mellevex.exception.IMException;
import mellevex.jsputil.JspSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

/**
 * ChangedFirstTopCell is deprecated; printing it only emits a deprecation warning.
 */
public class ChangedFirstTopCell extends TopCellImpl {

    /**
     * Kept from the constructor but not read in the code here.
     */
    TableDescriptorImpl m_descriptor;

    @Override
    protected void setDefaultProps() {
        // Alignment is centre unless the table or extra properties set it.
        setDefaultProp("align", "center");
    }

    public ChangedFirstTopCell (TableDescriptorImpl db) {
        super (db.getTableProperties(), null);
        m_descriptor = db;
    }

    public ChangedFirstTopCell (TableDescriptorImpl db, Properties extraProps) {
        super (db.getTableProperties(), extraProps);
        m_descriptor = db;
    }

    @Override
    public void printContent(JspSession sess) throws IOException, IMException {
        Helper.deprecationWarning();
    }
}
