/*
 * Builds the form for one configured action, adding one widget per child descriptor to a FlowPanel
 * and a nested ActionWidgetMain for the "plus" descriptor when there is one. getValue later walks
 * that same panel to rebuild an ActionMainData from the children's current values. For an action
 * named "delete", it keeps references to four named checkboxes and the "objfilters" table and
 * reads warning texts from the actionscript element. It then wires click handlers so the
 * checkboxes constrain one another and switch the shared warning line between four messages.
 */
package com.calretro.pacs.evo.client.list.popup;

import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionActionscriptData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionCheckBoxData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionMainData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.ActionTableData;
import com.calretro.pacs.modules.gwt.descriptors.actionconf.BaseActionData;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

public class ActionWidgetMain extends ActionWidget<ActionMainData> {



    /**
     * Indices into the four-entry warning text array used by the delete handlers.
     */
    private static final int NUM_OBJECTS_SYSTEM = 0;
    private static final int NUM_STUDIES_SYSTEM = 1;
    private static final int NUM_OBJECTS_SERVER = 2;
    private static final int NUM_STUDIES_SERVER = 3;



    /**
     * Holds the child widgets in display order; getValue reads them back, so it only has content
     * after createWidget has built the panel.
     */
    private FlowPanel panel;



    @SuppressWarnings("unchecked")
    public ActionWidgetMain(ActionMainData actionData, Label warningLine) {
        super(actionData, warningLine);
    } // constructor



    /**
     * A null descriptor yields a label reading "---null---" and leaves the panel unset.
     */
    @Override
    protected Widget createWidget(ActionMainData actionData, Label warningLine) {
        if (actionData == null) return new Label("---null---");

        boolean delete = "delete".equals(actionData.getName());
        ActionWidgetCheckbox cbMarkOnly = null;
        ActionWidgetCheckbox cbKeepReport = null;
        ActionWidgetCheckbox cbImmediate = null;
        ActionWidgetCheckbox cbPurge = null;
        ActionWidgetTable table = null;
        String[] textList = null;

        panel = new FlowPanel();
        Widget w = null;
        BaseActionData elem;
        for (Iterator i = actionData.getContent().iterator(); i.hasNext();) {
            elem = (BaseActionData) i.next();
            w = null;
            // In delete mode, recognised elements are built here and remembered for wiring;
            // anything else falls through to the generic getWidget below.
            if (delete) {
                if (elem instanceof ActionCheckBoxData && "cMarkOnly".equals(elem.getName())) {
                    w = cbMarkOnly = new ActionWidgetCheckbox((ActionCheckBoxData) elem, warningLine);
                }
                else if (elem instanceof ActionCheckBoxData && "cKeepReport".equals(elem.getName())) {
                    w = cbKeepReport = new ActionWidgetCheckbox((ActionCheckBoxData) elem, warningLine);
                }
                else if (elem instanceof ActionCheckBoxData && "cImmediate".equals(elem.getName())) {
                    w = cbImmediate = new ActionWidgetCheckbox((ActionCheckBoxData) elem, warningLine);
                }
                else if (elem instanceof ActionCheckBoxData && "cPurgeObjects".equals(elem.getName())) {
                    w = cbPurge = new ActionWidgetCheckbox((ActionCheckBoxData) elem, warningLine);
                }
                else if (elem instanceof ActionActionscriptData) {
                    textList = ((ActionActionscriptData) elem).getTextList();
                }
                else if (elem instanceof ActionTableData && "objfilters".equals(elem.getName())) {
                    w = table = new ActionWidgetTable((ActionTableData) elem, warningLine);
                }
            }
            // Actionscript elements carry only text and never get a widget, whether or not this is
            // a delete action.
            if (!(elem instanceof ActionActionscriptData)) {
                panel.add(w != null ? w : getWidget(elem, warningLine));
            }
        }
        ActionMainData plus = actionData.getPlus();
        if (plus != null) {
            panel.add(new ActionWidgetMain(plus, warningLine));
        }
        panel.setStyleName("Main");

        if (delete) {
            // The filter table starts hidden; the purge handler is what shows it.
            if (table != null) {
                table.setVisible(false);
            }

            // Pads the warning texts to at least four entries so the fixed indices stay in range.
            // Null becomes four empty strings, ["a", "b"] becomes ["a", "b", "", ""], and arrays
            // of four or more are kept as they are.
            if (textList == null) {
                textList = new String[] {"", "", "", ""};
            }
            else if (textList.length < 4) {
                String[] tl = new String[4];
                for (int i=0; i<4; i++) {
                    tl[i] = (textList.length > i) ? textList[i] : "";
                }
                textList = tl;
            }
            initDeleteScripts(cbMarkOnly, cbKeepReport, cbImmediate, cbPurge, table, textList, warningLine);
        }
        return panel;
    } // createWidget



    /**
     * The warning line is shown with the NUM_STUDIES_SERVER text before the checkboxes are checked
     * for null. It therefore appears even when handlers are not attached. cbMarkOnly may be
     * absent, and every handler tests it before touching it.
     */
    private void initDeleteScripts(final ActionWidgetCheckbox cbMarkOnly,
                                   final ActionWidgetCheckbox cbKeepReport,
                                   final ActionWidgetCheckbox cbImmediate,
                                   final ActionWidgetCheckbox cbPurge,
                                   final ActionWidgetTable     filters,
                                   final String[] textList,
                                   final Label warningLine)
    {
        warningLine.setVisible(true);
        warningLine.setText(textList[NUM_STUDIES_SERVER]);

        // in case we have an empty action
        if (cbKeepReport == null || cbImmediate == null || cbPurge == null) return;

        // Mark-only disables the other three boxes while it is checked and re-enables them when it
        // is cleared.
        if (cbMarkOnly != null) {
            cbMarkOnly.setHandler(new ClickHandler() {
                @Override public void onClick(ClickEvent event) {
                    boolean checked = cbMarkOnly.isChecked();
                    cbKeepReport.setEnabled(!checked);
                    cbImmediate.setEnabled(!checked);
                    cbPurge.setEnabled(!checked);
                }
            });
        }

        // Checking keep-report locks mark-only, hides the filters and clears purge; clearing it
        // unlocks mark-only only if immediate is also clear.
        cbKeepReport.setHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                boolean checked = cbKeepReport.isChecked();
                if (checked) {
                    if (cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(false);
                    }
                    filters.setVisible(false);
                    cbPurge.setChecked(false);
                }
                else {
                    if (!cbImmediate.isChecked() && cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(true);
                    }
                }
            }
        });

        // The message depends on two boxes: this one picks system or server, and the purge box
        // picks objects or studies. For example, immediate checked with purge clear shows
        // NUM_STUDIES_SYSTEM.
        cbImmediate.setHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                boolean checked = cbImmediate.isChecked();
                if (checked) {
                    if (cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(false);
                    }
                    warningLine.setText(textList[cbPurge.isChecked() ? NUM_OBJECTS_SYSTEM : NUM_STUDIES_SYSTEM]);
                }
                else {
                    if (!cbPurge.isChecked() && !cbKeepReport.isChecked() && cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(true);
                    }
                    warningLine.setText(textList[cbPurge.isChecked() ? NUM_OBJECTS_SERVER : NUM_STUDIES_SERVER]);
                }
            }
        });

        // Checking purge forces immediate on, shows the filters and, unless keep-report is
        // checked, clears and disables keep-report. Clearing purge hides the filters, clears
        // immediate and re-enables keep-report. It unlocks mark-only and restores the
        // server-studies warning only when keep-report is clear.
        cbPurge.setHandler(new ClickHandler() {
            @Override public void onClick(ClickEvent event) {
                boolean checked = cbPurge.isChecked();
                if (checked) {
                    if (cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(false);
                    }
                    warningLine.setText(textList[NUM_OBJECTS_SYSTEM]);
                    filters.setVisible(true);
                    if (!cbImmediate.isChecked()) {
                        cbImmediate.setChecked(true);
                    }
                    if (!cbKeepReport.isChecked()) {
                        cbKeepReport.setEnabled(false);
                        cbKeepReport.setChecked(false);
                    }
                }
                else {
                    if (!cbPurge.isChecked() && !cbKeepReport.isChecked()) {
                        if (cbMarkOnly != null) {
                            cbMarkOnly.setEnabled(true);
                        }
                        warningLine.setText(textList[NUM_STUDIES_SERVER]);
                    }
                    filters.setVisible(false);
                    if (cbImmediate.isChecked()) {
                        cbImmediate.setChecked(false);
                    }
                    if (!cbKeepReport.isEnabled()) {
                        cbKeepReport.setEnabled(true);
                    }
                    if (!cbKeepReport.isChecked() && cbMarkOnly != null) {
                        cbMarkOnly.setEnabled(true);
                    }
                }
            }
        });
    } // initDeleteScripts



    /**
     * The ActionWidgetMain test must come first because a nested main widget is also an
     * ActionWidget, and its value goes to addPlusData rather than addElem. Null values are
     * dropped, and children that are not ActionWidgets contribute nothing.
     */
    @Override
    public ActionMainData getValue() {
        ActionMainData main = new ActionMainData(getName());
        Widget widget;
        for (int i = 0; i < panel.getWidgetCount(); i++) {
            widget = panel.getWidget(i);
            if (widget instanceof ActionWidgetMain) {
                ActionMainData plus = ((ActionWidgetMain) widget).getValue();
                if (plus != null) {
                    main.addPlusData(plus);
                }
            }
            else if (widget instanceof ActionWidget) {
                BaseActionData elem = ((ActionWidget<BaseActionData>) widget).getValue();
                if (elem != null) {
                    main.addElem(elem);
                }
            }
        }

        return main;
    } // getValue



}
