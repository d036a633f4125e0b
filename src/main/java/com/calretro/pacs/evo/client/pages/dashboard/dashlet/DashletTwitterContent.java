/*
 * Embeds a timeline snippet taken from the DashletTwitter descriptor. setSize subtracts the window
 * paddings and, when there is more room than 520 pixels, centres the content at 520 pixels wide.
 * It then rebuilds the markup with width and height attributes. Rendering adds the HTML and loads
 * the widgets script into the page body.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTwitter;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.ScriptElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.HTML;

public class DashletTwitterContent extends DashletContent {

    private String script = "";

    public DashletTwitterContent(App app, DashletTwitter base) {
        super(app, base);

        script = base.getScript();
    }

    @Override
    public void makeString() {
        // A null script, or one without the marker, is shown unchanged.
        if (script == null|| script.indexOf("twitter-timeline") == -1) {
            s = script;
            return;
        }
        // The marker has 16 characters, so +17 cuts one character past it; for
        // class="twitter-timeline" href=... the cut falls after the closing quote, and the size
        // attributes go between the class and href attributes.
        String f = script.substring(0,script.indexOf("twitter-timeline")+17);
        f+=" width=\""+ this.width + "\" height=\""+ this.height +"\" ";
        String s = script.substring(script.indexOf("twitter-timeline")+17);

        f+=s;
        this.s = f;
    }

    @Override
    public void append() {
        // Drops the previous HTML so that each resize shows a single copy of the markup.
        clear();

        h = new HTML(s);
        add(h);

        Document doc = Document.get();
        ScriptElement scr = doc.createScriptElement();
        scr.setSrc("https://platform.twitter.com/widgets.js");
        scr.setType("text/javascript");
        scr.setLang("javascript");
        // The script element is added to the document body, outside this panel, so clear() does
        // not remove it.
        doc.getBody().appendChild(scr);
    }

    @Override
    public void setSize(int _width, int _height) {
        Debug.console("Twitter setSize(" + _width + "," + _height + ")");
        // todo consider adding a margin to the res and padding to window so it doesn't touch the border
        int PADDING_LEFT = ((DashletWindow)getParent()).PADDING_LEFT;
        int PADDING_RIGHT = ((DashletWindow)getParent()).PADDING_RIGHT;

        width = _width-PADDING_LEFT-PADDING_RIGHT;
        height = _height;

        // Example: a 700px request with paddings of 10 each gives a width of 680, so the content
        // is placed at (680-520)/2+10 = 90px, 520px wide.
        if (width >520 && getParent() instanceof DashletWindow)
            ((DashletWindow)getParent()).setWidgetLeftWidth(this, (width-520)/2+PADDING_LEFT, Style.Unit.PX,
                    520, Style.Unit.PX);

        // The markup is rebuilt only after width and height are set, because makeString writes
        // them into it.
        makeString();
        append();
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }
}
