/*
 * Dashlet of type MESSAGES with a history length of 25, an expiration of 90 and the date of the
 * last message.
 */
package com.calretro.pacs.modules.gwt.descriptors.dashlet;

import java.io.Serializable;
import java.util.Date;

public class DashletMessages extends DashletBaseHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    protected int expiration = DashletConstants.DEFAULT_EXPIRATION;
    //TODO check SrvMessage.MESSAGE_KEEP_DAYS
    //TODO create a slider

    protected Date lastMsgDate;
    //TODO add auto refresh

    public DashletMessages() {
        super(DashletTypeEnum.MESSAGES);
        // Must come after super, whose field initializers set historyLength to the generic -1.
        this.historyLength = DashletConstants.DEFAULT_MESSAGES_HISTORY_LENGTH;
    }

    /**
     * Reports "25" for HISTORY_LENGTH so the default matches the constructor; every other property
     * uses the shared defaults.
     */
    public String getDefaultValue(DashletProperties property) {
        if (DashletProperties.HISTORY_LENGTH.equals(property)) {
            return String.valueOf(DashletConstants.DEFAULT_MESSAGES_HISTORY_LENGTH);
        }
        return super.getDefaultValue(property);
    }

    @Override
    public boolean isCollectingData() {
        return true;
    }

    public Date getLastMsgDate() {
        // The first call sets the date to the current time, and later calls return that same Date.
        if (lastMsgDate == null) {
            lastMsgDate = new Date();
        }
        return lastMsgDate;
    }

    public int getExpiration() {
        return expiration;
    }

    public void setExpiration(int expiration) { this.expiration = expiration; }
}
