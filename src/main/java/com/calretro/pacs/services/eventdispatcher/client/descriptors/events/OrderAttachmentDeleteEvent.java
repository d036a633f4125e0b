/*
 * Records the deletion of one named order attachment against a study. The type is fixed to
 * ORDER_ATTACHMENT_DELETE and the attachment name is kept for later lookup.
 */
package com.calretro.pacs.services.eventdispatcher.client.descriptors.events;

import com.calretro.pacs.services.eventdispatcher.client.descriptors.EventType;
import com.calretro.pacs.services.eventdispatcher.client.descriptors.StudyLogInfo;

/**
 * Event for deleting an order attachment event.
 *
 */
public class OrderAttachmentDeleteEvent extends LoggedStudyEvent {

    private static final long serialVersionUID = 1L;
    private String attachmentName;
    
    public OrderAttachmentDeleteEvent() {
        super();
        //NOP - Used for serialization (DTO)
    }

    public OrderAttachmentDeleteEvent(String ident, String userId, String sessionId, StudyLogInfo study, String attachmentName) {
        super(ident, EventType.ORDER_ATTACHMENT_DELETE, userId, sessionId, study);
        this.attachmentName = attachmentName;
        // Information is set in the constructor and names only the attachment, not the user; for
        // "scan.pdf" the text is "Attachment 'scan.pdf' has been deleted.".
        setInformation("Attachment '" + attachmentName + "' has been deleted.");
    }

    public String getAttachmentName() {
        return attachmentName;
    }

}
