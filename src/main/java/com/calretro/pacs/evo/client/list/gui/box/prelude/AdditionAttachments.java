/*
 * Attachments variant of the addition box: it gives the shared base an attachment-icon button
 * labelled with the localized attachments text, and passes that same text as the box title.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class AdditionAttachments extends AdditionBox {
    public AdditionAttachments() {
        super(new ImageButton(ImageButtonType.ATTACHMENT,
                Messages.INSTANCE.EPSERV_PRIORDETAIL_ATTACHMENTS()),
                Messages.INSTANCE
                        .EPSERV_PRIORDETAIL_ATTACHMENTS());
    }

}
