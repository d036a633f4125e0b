/*
 * Adds a history length to refreshing dashlets. It starts at DEFAULT_HISTORY_LENGTH (-1), and
 * DashletMessages replaces it with 25 in its constructor.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;

public class DashletBaseHistory extends DashletBaseRefresh implements Serializable {
    private static final long serialVersionUID = 1L;

    // TODO: separate this into base dashlet and the dashlet using it
    protected int historyLength = DashletConstants.DEFAULT_HISTORY_LENGTH;

    /**
     * This protected constructor leaves the content type at EMPTY.
     */
    protected DashletBaseHistory() {

    }
    public DashletBaseHistory(DashletTypeEnum contentType) {
        super(contentType);
    }

    public int getHistoryLength() {
        return historyLength;
    }

    public void setHistoryLength(int historyLength) {
        this.historyLength = historyLength;
    }
}
