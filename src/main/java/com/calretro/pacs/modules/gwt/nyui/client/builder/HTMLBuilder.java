/*
 * Creates a GWT HTML widget from a string. When the safe flag is set, the string first goes
 * through XhtmlSanitizer.toSanitizedHtml; otherwise it is used as is. The shared style and size
 * settings are applied after that.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.datastructure.XhtmlSanitizer;
import com.google.gwt.user.client.ui.HTML;

public class HTMLBuilder extends WidgetBuilder<HTMLBuilder> {
	private String html;
	private boolean safe;
	
	public HTMLBuilder(String html, boolean safe) {
		this.html = html;
		this.safe = safe;
	}

	public HTML build() {
		HTML h;
		if (safe) {
			h = new HTML(XhtmlSanitizer.toSanitizedHtml(html));
		}
		else {
			h = new HTML(html);
		}
		apply(h);
		return h;
	}
}
