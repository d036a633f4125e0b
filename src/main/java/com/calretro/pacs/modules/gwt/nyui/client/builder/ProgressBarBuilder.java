/*
 * Creates a ProgressBar with its default constructor and applies the shared style and size
 * settings. It has no options of its own.
 */
package com.calretro.pacs.modules.gwt.nyui.client.builder;

import com.calretro.pacs.modules.gwt.nyui.client.progressbar.ProgressBar;

public class ProgressBarBuilder extends WidgetBuilder<ProgressBarBuilder> {

	public ProgressBar build() {
		ProgressBar pb = new ProgressBar();
		apply(pb);
		return pb;
	}
}
