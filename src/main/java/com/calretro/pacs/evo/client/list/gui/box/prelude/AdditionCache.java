/*
 * Cache-state variant of the addition box whose badge shows a percentage, so setNumber(75)
 * displays 75%.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;

public class AdditionCache extends AdditionBox{

    public AdditionCache() {
        super(
            new ImageButton(ImageButtonType.CACHESTATE, Messages.INSTANCE.PRIORDETAIL_CACHE()),
            Messages.INSTANCE.PRIORDETAIL_CACHE()
            );
    }
    
    @Override
    public void setNumber(int num) {
        labelNum.setText(num+"%");
    }
    
	/**
	 * Only the button is toggled, so the last percentage stays visible while the box is disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}
    
}
