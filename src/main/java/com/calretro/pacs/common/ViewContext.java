/*
 * Carries the client's BrowserInfo for view code; subclasses can read the protected field
 * directly.
 */
package com.calretro.pacs.common;

import com.calretro.pacs.modules.gwt.session.BrowserInfo;

public class ViewContext {
    protected BrowserInfo browserInfo;

    public ViewContext(BrowserInfo browserInfo) {
        this.browserInfo = browserInfo;
    }

    public BrowserInfo getBrowserInfo() {
        return browserInfo;
    }


}
