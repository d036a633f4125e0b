/*
 * Lets a user recolor a live widget tree to try out theme colors. Every DOM element under the
 * widget gets an onclick that records the element and opens a modal popup of color swatches at the
 * click point. Choosing a swatch takes the clicked element's class string, minus any color classes
 * this tester added. It then adds the chosen color class to every element in the tree with that
 * same class string. Four maps keyed by that bare class string remember the color class applied
 * per kind, and the reset and export actions read them back.
 */
package com.calretro.pacs.evo.client.gui;

import com.calretro.pacs.evo.shared.resources.Resources;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorTester
{
    /**
     * Color ids listed as rows of the popup, in this order. Each row turns an id into classes such
     * as id + "-BG" or id + "-HOVERFG".
     */
    public static List<String> colorIds = new ArrayList<String>();
    static
    {
        colorIds.add("DASHLET_BG");
        colorIds.add("LINK_FG");
        colorIds.add("LINK_FG_HOVER");
        colorIds.add("INPUT_FIELD_BG");
        colorIds.add("INPUT_FIELD_FG");
        colorIds.add("NORMAL_TEXT");
        colorIds.add("TOP_HEADER_BG");
        colorIds.add("BUTTON_BG");
        colorIds.add("BUTTON_BG_HOVER");
        colorIds.add("GREYED_TEXT");
        colorIds.add("SELECTED_BG");
        colorIds.add("SELECTED_FG");
        colorIds.add("DEFAULT_BG");
        colorIds.add("DEFAULT_BG_GROUP1");
        colorIds.add("DEFAULT_BG_GROUP2");
        colorIds.add("DEFAULT_BG_GROUP3");
        colorIds.add("DEFAULT_FG");
        colorIds.add("GLASS");
        colorIds.add("CELL_BG");
        colorIds.add("TABLECELL_BG");
        colorIds.add("COMPOUND_LIST_BG");
        colorIds.add("ROW_DETAIL_BG");
        colorIds.add("RELEVANT_BG");
        colorIds.add("BUTTON_FG");
        colorIds.add("MAIN_MENU_BG");
        colorIds.add("CONTENT_BG");
        colorIds.add("FORM_FOCUS_BG");
        colorIds.add("ICON_COLOR");
        colorIds.add("ICON_ACCENT_COLOR");
    }

    /**
     * Constructor
     * @param w : view to modify for colors
     */
    public ColorTester(Widget w, boolean timer)
    {
        // Defaults the refresh period to 5000 ms.
        this(w, timer, 5000);
    }

    private final Widget widget;
    private PopupPanel pp;
    private Colors colors;
    private Element clickedElement;
    /**
     * Maps a bare class string to the background color class currently added to elements that have
     * it. The next three maps do the same for color, hover color and hover background.
     */
    Map<String, String> addedBackground;
    Map<String, String> addedForeground;
    Map<String, String> addedHoverFG;
    Map<String, String> addedHoverBG;

    public ColorTester(final Widget widget, boolean timer, int millis)
    {
        // The CSS is injected before any element can be given the color classes.
        Resources.INSTANCE.cssColorTester().ensureInjected();
        addedBackground = new HashMap<>();
        addedForeground = new HashMap<>();
        addedHoverFG = new HashMap<>();
        addedHoverBG = new HashMap<>();
        this.widget = widget;
        makeChangeHandler(this);

        // Handlers are attached once here. Elements added to the tree later get one only from the
        // timer below or from a call to domChanged.
        setUpChildren(widget.getElement());

        if (timer)
        {
            /* Timer so we keep it updated */
            Timer t = new Timer()
            {
                @Override
                public void run()
                {
                    setUpChildren(widget.getElement());
                }

            };
            // Repeats every millis ms for as long as the page lives, re-walking the whole tree and
            // reassigning each element's onclick.
            t.scheduleRepeating(millis);
        }

        pp = new PopupPanel();
        pp.setModal(true);
        // The high z-index keeps the popup above the widget being tested.
        pp.getElement().getStyle().setZIndex(100000);
        colors = new Colors(this);
        for (String s : colorIds)
            colors.addLine(s);
        pp.add(colors);
    }

    private void addMyClickHandler(Widget w)
    {
        addMyClickHandlerJS(this, w, w.getElement());
    }

    private void addMyClickHandler(Element e)
    {
        addMyClickHandlerJS(this, e);
    }

    /**
     * Recursive method to sets new ClickHandlers on all widgets.
     */
    private void setUpChildren(Element e)
    {
        // Walks the tree depth-first. Node type 1 is an element node, so text and comment nodes
        // are skipped. Each element's onclick property is replaced, which drops any handler that
        // was assigned the same way before.
        int count = e.getChildCount();
        addMyClickHandler(e);
        for (int i = 0; i < count; ++i)
        {
            final com.google.gwt.dom.client.Node n = e.getChild(i);
            if (n.getNodeType() == 1)
            {
                setUpChildren((Element) n);
            }
        }
    }

    /**
     * For callers that change the tree and want the new elements clickable without waiting for the
     * timer.
     */
    public void domChanged()
    {
        setUpChildren(widget.getElement());
    }

    /**
     * Callback called by the JAVASCRIPT side that calls on the java side to
     * open the popup
     */
    private native void makeChangeHandler(ColorTester tester)
    /*-{
      tester.@com.calretro.pacs.evo.client.gui.ColorTester::clickedElement(Lcom/calretro/pacs/evo/client/gui/ColorTester;Lcom/google/gwt/dom/client/Element;II)
        = function(w, e, x, y) {
          e = e || window.event;
          if (w.@com.calretro.pacs.evo.client.gui.ColorTester::pp.isShowing()())
          {
             w.@com.calretro.pacs.evo.client.gui.ColorTester::pp.hide();
          };
          w.@com.calretro.pacs.evo.client.gui.ColorTester::clickedElement(*)(w, e, x, y);
        };
    }-*/;

    /**
     * This is the method we call to overwrite the click handler on the passed
     * widget
     */
    private native void addMyClickHandlerJS(ColorTester tester, Widget w, Element e)
    /*-{
      e.onclick = function(event) {
        event = event || window.event;
        tester.@com.calretro.pacs.evo.client.gui.ColorTester::makeChangeHandler(Lcom/calretro/pacs/evo/client/gui/ColorTester;)(tester);
        tester.@com.calretro.pacs.evo.client.gui.ColorTester::clickedElement(Lcom/calretro/pacs/evo/client/gui/ColorTester;Lcom/google/gwt/dom/client/Element;II)
          (tester, e, event.clientX, event.clientY);
    }}-*/;

    /**
     * This is the method we call to overwrite the click handler on the passed
     * element
     */
    private native void addMyClickHandlerJS(ColorTester tester, Element e)
    /*-{
      e.onclick = function(event) {
        event = event || window.event;
        tester.@com.calretro.pacs.evo.client.gui.ColorTester::makeChangeHandler(Lcom/calretro/pacs/evo/client/gui/ColorTester;)(tester);
        tester.@com.calretro.pacs.evo.client.gui.ColorTester::clickedElement(Lcom/calretro/pacs/evo/client/gui/ColorTester;Lcom/google/gwt/dom/client/Element;II)
          (tester, e, event.clientX, event.clientY);
      }
    }-*/;

    /**
     * Remembers the clicked element and opens the color popup at the click position.
     * @param me
     * @param e
     * @param x
     * @param y
     */
    public void clickedElement(ColorTester me, Element e, int x, int y)
    {
        // The element is kept so that later swatch clicks know which class string to recolor. The
        // popup is hidden first, so show places it fresh at the click's client coordinates, with a
        // glass over the page.
        me.clickedElement = e;
        final PopupPanel p = me.pp;
        if (p.isShowing())
        {
            p.hide();
        }
        p.setPopupPosition(x, y);
        p.setModal(true);
        p.setGlassEnabled(true);
        p.show();
    }

    private native String getBackground(Element e)
    /*-{
        var style = window.getComputedStyle(e, null).getPropertyValue('background-color');
        return style;
    }-*/;

    private native String getForeground(Element e)
    /*-{
        var style = window.getComputedStyle(e, null).getPropertyValue('color');
        return style;
    }-*/;

    private void applyColorForClass(final Map<String, String> map, Element e, final String baseClass, final String color)
    {
        // Compares the whole bare class string, so an element with classes "a b" matches only a
        // clicked element whose bare string is also "a b". A color class already recorded for that
        // string is removed before the new one is added, so at most one of each kind stays on the
        // element.
        final String className = this.getNakedClassName(e);
        if (baseClass.equals(className))
        {
            final String added = map.get(className);
            if (added != null)
                e.removeClassName(added);
            e.addClassName(color);
        }
        int count = e.getChildCount();
        // Recursion covers the entire subtree, whether or not the current element matched.
        for (int i = 0; i < count; ++i)
        {
            final com.google.gwt.dom.client.Node n = e.getChild(i);
            if (n.getNodeType() == 1)
            {
                applyColorForClass(map, (Element) n, baseClass, color);
            }
        }
    }

    private void resetColorForAll(Element e, final String color)
    {
        // Removes the class from every element, whatever its other classes are.
        e.removeClassName(color);

        int count = e.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            final com.google.gwt.dom.client.Node n = e.getChild(i);
            if (n.getNodeType() == 1)
            {
                resetColorForAll((Element) n, color);
            }
        }
    }

    private void resetColorForClass(final Map<String, String> map, Element e, final String baseClass, final String color)
    {
        // Only elements whose bare class string equals baseClass lose the color class. All their
        // descendants are still visited.
        final String className = this.getNakedClassName(e);
        if (baseClass.equals(className))
        {
            e.removeClassName(color);
        }
        int count = e.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            final com.google.gwt.dom.client.Node n = e.getChild(i);
            if (n.getNodeType() == 1)
            {
                resetColorForClass(map, (Element) n, baseClass, color);
            }
        }
    }

    private String getNakedClassName(Element e)
    {
        // Strips each added color class written as a space plus its name, so "panel DASHLET_BG-BG"
        // gives "panel". This bare string is the key for all four maps.
        String ret = e.getClassName();

        for (String added : this.addedBackground.values())
        {
            if (!ret.contains(added))
                continue;
            ret = ret.replace(" " + added, "");
        }
        for (String added : this.addedForeground.values())
        {
            if (!ret.contains(added))
                continue;
            ret = ret.replace(" " + added, "");

        }
        for (String added : this.addedHoverFG.values())
        {
            if (!ret.contains(added))
                continue;
            ret = ret.replace(" " + added, "");
        }
        for (String added : this.addedHoverBG.values())
        {
            if (!ret.contains(added))
                continue;
            ret = ret.replace(" " + added, "");

        }
        return ret;
    }

    /**
     * Called by the color panel when a background color is chosen
     * @param id
     */
    void backgroundClick(final String id)
    {
        // The map is updated after applying because applyColorForClass reads the previous color
        // class for this key in order to remove it.
        final String baseClass = getNakedClassName(clickedElement);
        applyColorForClass(addedBackground, widget.getElement(), baseClass, id);
        addedBackground.put(baseClass, id);
    }

    void foregroundClick(final String id)
    {
        final String baseClass = getNakedClassName(clickedElement);
        applyColorForClass(addedForeground, widget.getElement(), baseClass, id);
        addedForeground.put(baseClass, id);
    }

    void hoverClickFG(final String id)
    {
        final String baseClass = getNakedClassName(clickedElement);
        applyColorForClass(addedHoverFG, widget.getElement(), baseClass, id);
        addedHoverFG.put(baseClass, id);
    }

    void hoverClickBG(final String id)
    {
        final String baseClass = getNakedClassName(clickedElement);
        applyColorForClass(addedHoverBG, widget.getElement(), baseClass, id);
        addedHoverBG.put(baseClass, id);
    }

    void closePopup()
    {
        if (pp.isShowing())
        {
            pp.hide();
        }
    }

    void resetBack()
    {
        // Does nothing when no background color was recorded for the clicked element's class
        // string.
        final String baseClass = getNakedClassName(clickedElement);
        final String colorClass = addedBackground.get(baseClass);
        if (colorClass == null)
            return;
        resetColorForClass(addedBackground, widget.getElement(), baseClass, colorClass);
        addedBackground.remove(baseClass);
    }

    void resetFore()
    {
        final String baseClass = getNakedClassName(clickedElement);
        final String colorClass = addedForeground.get(baseClass);
        if (colorClass == null)
            return;
        resetColorForClass(addedForeground, widget.getElement(), baseClass, colorClass);
        addedForeground.remove(baseClass);
    }

    void resetHoverFG()
    {
        final String baseClass = getNakedClassName(clickedElement);
        final String colorClass = addedHoverFG.get(baseClass);
        if (colorClass == null)
            return;
        resetColorForClass(addedHoverFG, widget.getElement(), baseClass, colorClass);
        addedHoverFG.remove(baseClass);
    }

    void resetHoverBG()
    {
        final String baseClass = getNakedClassName(clickedElement);
        final String colorClass = addedHoverBG.get(baseClass);
        if (colorClass == null)
            return;
        resetColorForClass(addedHoverBG, widget.getElement(), baseClass, colorClass);
        addedHoverBG.remove(baseClass);
    }

    void resetAll()
    {
        // Removes every recorded class of each kind from the whole tree, then empties that map. A
        // later export therefore reports nothing.
        for (String added : this.addedBackground.values())
        {
            resetColorForAll(widget.getElement(), added);
        }
        this.addedBackground.clear();

        for (String added : this.addedForeground.values())
        {
            resetColorForAll(widget.getElement(), added);
        }
        this.addedForeground.clear();
        for (String added : this.addedHoverFG.values())
        {
            resetColorForAll(widget.getElement(), added);
        }
        this.addedHoverFG.clear();
        for (String added : this.addedHoverBG.values())
        {
            resetColorForAll(widget.getElement(), added);
        }
        this.addedHoverBG.clear();
    }

    private String cleanupTestStyles(String s)
    {
        for (String del : colorIds)
        {
            s.replace(del + "-FG", "");
            s.replace(del, "");
        }

        return s;
    }

    private native void log(String message)
    /*-{
        console.log(message);
    }-*/;

    void export()
    {
        // Builds a text report grouped by kind. HashMap iteration decides the order of lines
        // within a group, and a heading appears only for a non-empty map.
        String all = "";

        if (addedBackground.size() > 0)
        {
            all += "background-color:\n";
        }
        for (Map.Entry<String, String> e : addedBackground.entrySet())
        {
            // Cuts the 3-character suffix, so the key "panel" mapped to "DASHLET_BG-BG" reads
            // "class:panel: DASHLET_BG".
            all += "class:" + e.getKey() + ": " + e.getValue().substring(0, e.getValue().length() - 3) + "\n";
        }

        if (addedForeground.size() > 0)
        {
            all += "color:\n";
        }
        for (Map.Entry<String, String> e : addedForeground.entrySet())
        {
            all += "class:" + e.getKey() + ": " + e.getValue().substring(0, e.getValue().length() - 3) + "\n";
        }

        if (addedHoverBG.size() > 0)
        {
            all += "hover background-color:\n";
        }
        for (Map.Entry<String, String> e : addedHoverBG.entrySet())
        {
            // Hover classes end in an 8-character suffix such as "-HOVERBG", so "LINK_FG-HOVERBG"
            // becomes "LINK_FG".
            all += "class:" + e.getKey() + ": " + e.getValue().substring(0, e.getValue().length() - 8) + "\n";
        }

        if (addedHoverFG.size() > 0)
        {
            all += "hover color:\n";
        }
        for (Map.Entry<String, String> e : addedHoverFG.entrySet())
        {
            all += "class:" + e.getKey() + ": " + e.getValue().substring(0, e.getValue().length() - 8) + "\n";
        }

        // When all four maps are empty, the report is just "Nothing modified".
        if (all.length() == 0)
            all = "Nothing modified";
        // The console gets the report before the hint line is appended, so only the alert shows
        // the hint.
        log(all);

        all += "\n(also copied to browser's console (F12 probably)";
        Window.alert(all);
    }
}
