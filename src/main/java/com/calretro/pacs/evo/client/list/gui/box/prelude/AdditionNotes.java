/*
 * Notes variant of the addition box: it gives the shared base a note-icon button labelled with the
 * localized notes text, and passes that text as the box title.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class AdditionNotes extends AdditionBox{

    public AdditionNotes() {
        super(
            new ImageButton(ImageButtonType.NOTE, Messages.INSTANCE.EPSERV_PRIORDETAIL_NOTES()),
            Messages.INSTANCE.EPSERV_PRIORDETAIL_NOTES()
            );
    }
}
