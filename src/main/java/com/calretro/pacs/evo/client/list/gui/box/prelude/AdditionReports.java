/*
 * Reports variant of the addition box: it gives the shared base a report-icon button labelled with
 * the localized reports text, and passes that text as the box title.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class AdditionReports extends AdditionBox{

    public AdditionReports() {
        super(
            new ImageButton(ImageButtonType.REPORT, Messages.INSTANCE.EPSERV_PRIORDETAIL_REPORTS()),
            Messages.INSTANCE.EPSERV_PRIORDETAIL_REPORTS()
            );
    }
}
