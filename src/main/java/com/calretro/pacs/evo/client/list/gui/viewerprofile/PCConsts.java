/*
 * Maps the three per-setting actions (no action, copy and reset) to the image types that their
 * dropdown entries and selection checks use.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class PCConsts {
    public static final ImageButtonType DEFAULT_IMAGE_ID = ImageButtonType.TODO;
    public static final ImageButtonType COPY_IMAGE_ID = ImageButtonType.COPY;
    public static final ImageButtonType RESET_IMAGE_ID = ImageButtonType.RESTART;
}
