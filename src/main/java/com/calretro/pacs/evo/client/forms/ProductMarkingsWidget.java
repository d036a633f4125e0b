/*
 * A panel holding one CSS image whose style names join CEMark with the current skin's name, so the
 * stylesheet can draw the mark for each skin.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.user.client.ui.FlowPanel;

public class ProductMarkingsWidget extends FlowPanel
{
	public ProductMarkingsWidget()
	{
		CssImage ceMark = new CssImage("CEMark " + App.getInstance().getSkin().getName());
		add(ceMark);
	}
}
