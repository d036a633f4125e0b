/*
 * Decides how one list column is shown, edited, filtered and offered in context menus. The static
 * factories look up the column's domain element and shared type. They then pick a subclass, first
 * by a few fixed column ids and then by the class name registered for the column id or its VR. If
 * nothing matches they fall back to this base type. An instance also holds edit state:
 * getEditWidget records the starting value and builds the widget, and getEditValue and isChanged
 * read that widget back, so getEditWidget has to run before them.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDA;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDATE2;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDA_TM;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDate;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDateTimeInterval;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDt;
import com.calretro.pacs.evo.client.eptypes.date.EPTypePDOB;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeTM;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeACTN;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeDOCT;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeEnum;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeMODA;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeMODI;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypePPRE;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypePSEX;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeRGHT;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeRSRC;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypeSTAT;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypell;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypepr;
import com.calretro.pacs.evo.client.eptypes.enumeration.EPTypest;
import com.calretro.pacs.evo.client.eptypes.number.EPTypeImageNumber;
import com.calretro.pacs.evo.client.eptypes.number.EPTypeNumber;
import com.calretro.pacs.evo.client.eptypes.string.EPTypeLOAD;
import com.calretro.pacs.evo.client.eptypes.string.EPTypeMODY;
import com.calretro.pacs.evo.client.eptypes.string.EPTypePANM;
import com.calretro.pacs.evo.client.eptypes.string.EPTypePN;
import com.calretro.pacs.evo.client.eptypes.string.EPTypeString;
import com.calretro.pacs.evo.client.eptypes.string.EPTypefw;
import com.calretro.pacs.evo.client.eptypes.string.EPTypeiS;
import com.calretro.pacs.evo.client.eptypes.string.EPTypepw;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBackgroundColor;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeColor;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeCondRowColor;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeTextStyle;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.string.EPFilterString;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainDataType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedACTN;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedDOCT;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnumInput;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedPPRE;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedSTAT;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedll;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedst;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedLOAD;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedString;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class EPType {

    /**
     * Used only to report a missing ColIdElem for person-name and patient-name columns.
     */
    private static final DebugLogEnum debugLogger = DebugLogEnum.EPType;
    /**
     * Value captured by storeValue when editing begins; isChanged compares the edited text against
     * it, treating null as the empty string.
     */
    protected String oldValue;
    /**
     * Set by getEditWidget. The base getEditValue casts it to TextWidget, so a subclass that
     * builds another widget in getEditWidgetType must also override getEditValue.
     */
    protected Widget editWidget;
    /**
     * Only stored and returned by this class.
     */
    protected String editColId;

    private EPTypeShared sharedType;
    /**
     * Not assigned anywhere in this class; it is passed to ContextTypeCondRowColor and, in
     * EPTypeMCAP, to MediaProgressWidget.
     */
    protected App app;

    public EPType(EPTypeShared sharedType) {
        this.sharedType = sharedType;
    }

    /**
     * A shared type that is an EPTypeSharedEnumInput wins over every column-specific type and
     * yields a generic EPTypeEnum carrying the element's person-name filter setting. Any other
     * shared type goes through the same dispatch as getOriginalTypeFor. An unknown column id (no
     * domain element) gets an EPTypeSharedString.
     */
    public static EPType getTypeFor(String colId) {
        ColIdElem elem = DomainColId.getDomainElem(colId);
        EPTypeShared shared = (elem == null) ? new EPTypeSharedString() : elem.getSharedType();
        if (shared instanceof EPTypeSharedEnumInput) {
            return new EPTypeEnum((EPTypeSharedEnumInput) shared, elem.getUsePersonNameFilter());
        }
        return getOriginalTypeFor(shared, colId, elem);
    }

    /**
     * Skips the enum-input override, so the result always comes from the column-id and class-name
     * dispatch; getDefHeaderFilterValue(String) relies on this.
     */
    public static EPType getOriginalTypeFor(String colId) {
        ColIdElem elem = DomainColId.getDomainElem(colId);
        EPTypeShared shared = (elem == null) ? new EPTypeSharedString() : elem.getSharedType();
        return getOriginalTypeFor(shared, colId, elem);
    }
    
    /**
     * Checks run in a fixed order and the first match returns. Fixed column ids come first, then
     * the registered class name for colId, then the one for its VR, and finally plain EPType.
     * Class names are compared as package-relative strings such as "enumeration.IMTypeSTAT". Where
     * a branch casts shared, a shared type of another class throws ClassCastException.
     */
    protected static EPType getOriginalTypeFor(EPTypeShared shared, String colId,  ColIdElem elem) {
        
        if ("LIST".equals(colId)) {
            return new EPTypeCompoundList(shared);
        }
        if ("MTCH".equals(colId)) {
            return new EPTypeMatchingStudies(shared);
        }
        // The three load columns ignore the shared type passed in and build a new
        // EPTypeSharedLOAD.
        if ("LOAD".equals(colId) || "PRLD".equals(colId) || "RPLD".equals(colId)) {
            return new EPTypeLOAD(new EPTypeSharedLOAD());
        }
        if ("MCAP".equals(colId)) {
            return new EPTypeMCAP(shared);
        }
        
        DomainDataType domain = DomainDataType.getDomain();
        // Looks up the class name registered directly for the column id; it may be null when only
        // the column's VR has an entry.
        String className = domain.getOrigType(colId);

        // fall back to the type registered for the column's VR
        if (className == null) {
            String vr = DomainColId.getVr(colId);
            if (vr != null) {
                className = domain.getOrigType(vr);
            }
        }
        // The bare name "IMType" is treated like a missing registration and gives the base type.
        if (className == null || "IMType".equals(className)) {
            return new EPType(shared);
        }
        if ("string.IMTypeString".equals(className)) {
            return new EPTypeString(shared);
        }
        if ("string.IMTypeMODY".equals(className)) {
            return new EPTypeMODY(shared);
        }
        
        if ("string.IMTypePN".equals(className)) {
            // Fallback used only when elem is null: an InheritedValue built with null and the
            // factory default, so the type can still be built after the error is logged.
            InheritedValue<UsePersonNameFilterEnum> usePNFilter = new InheritedValue(null, UsePersonNameFilterEnum.getFactoryDefault());
            if (elem == null) {
                debugLogger.console("ERROR: ColIdElem for person name type is null!");
            } else {
                usePNFilter = elem.getUsePersonNameFilter();
            }
            return new EPTypePN(shared, usePNFilter);
        }
        if ("string.IMTypePANM".equals(className)) {
            // Same fallback as for person names, so a missing element logs an error instead of
            // failing.
            InheritedValue<UsePersonNameFilterEnum> usePNFilter = new InheritedValue(null, UsePersonNameFilterEnum.getFactoryDefault());
            if (elem == null) {
                debugLogger.console("ERROR: ColIdElem for patient name is null!");
            } else {
                usePNFilter = elem.getUsePersonNameFilter();
            }
            return new EPTypePANM(shared, usePNFilter);
        }
        if ("string.IMTypepw".equals(className)) {
            return new EPTypepw(shared);
        }
        if ("string.IMTypeiS".equals(className)) {
            return new EPTypeiS(shared);
        }
        if ("string.IMTypefw".equals(className)) {
            return new EPTypefw(shared);
        }
        // All four number class names share one type, built with 0.0 and three nulls.
        if ("number.IMTypeNumber".equals(className) || "number.IMTypeATNM".equals(className)
                || "number.IMTypeIMSZ".equals(className) || "number.IMTypeSSIZ".equals(className)) {
            return new EPTypeNumber(shared, 0.0d, null, null ,null);
        }
        if ("number.IMTypeDateTimeInterval".equals(className)) {
            // Interval, date and date-time types get the column's field name from DomainColId; the
            // number of the types differs by branch.
            return new EPTypeDateTimeInterval(shared,DomainColId.getFieldName(colId));
        }
        if ("enumeration.IMTypePPRE".equals(className)) {
            // Casting through Object compiles even when the two types are unrelated; a mismatch
            // only shows at runtime as ClassCastException.
            return new EPTypePPRE((EPTypeSharedPPRE) (Object) shared);
        }
        if ("enumeration.IMTypepr".equals(className)) {
            return new EPTypepr((EPTypeSharedEnum)shared);
        }
        if ("enumeration.IMTypePSEX".equals(className)) {
            return new EPTypePSEX((EPTypeSharedEnum)shared);
        }
        if ("enumeration.IMTypeRSRC".equals(className)) {
            return new EPTypeRSRC((EPTypeSharedEnum)shared);
        }

        if ("enumeration.IMTypeDOCT".equals(className)) {
            return new EPTypeDOCT((EPTypeSharedDOCT) (Object) shared);
        }
        if ("number.IMTypeImageNumber".equals(className)) {
            return new EPTypeImageNumber(shared, 0, null, null ,null);
        }
        if ("enumeration.IMTypest".equals(className)) {
            return new EPTypest((EPTypeSharedst)shared);
        }
        // This branch and the ones below up to nsac pass colId to the type as well, unlike most
        // other branches.
        if ("enumeration.IMTypeac".equals(className)) {
            return new EPTypeac((EPTypeSharedEnum)shared, colId);
        }
        if ("enumeration.IMTypewlac".equals(className)) {
            return new EPTypewlac(shared, colId);
        }
        if ("enumeration.IMTypeolac".equals(className)) {
            return new EPTypeolac(shared, colId);
        }
        if ("enumeration.IMTypeflac".equals(className)) {
            return new EPTypeflac(shared, colId);
        }
        if ("enumeration.IMTypeglac".equals(className)) {
            return new EPTypeglac(shared, colId);
        }
        if ("enumeration.IMTypeclac".equals(className)) {
            return new EPTypeclac(shared, colId);
        }
        if ("enumeration.IMTypeulac".equals(className)) {
            return new EPTypeulac(shared, colId);
        }
        if ("enumeration.IMTyperlac".equals(className)) {
            return new EPTyperlac(shared, colId);
        }
        if ("enumeration.IMTypedlac".equals(className)) {
            return new EPTypedlac(shared, colId);
        }
        if ("enumeration.IMTypeqrac".equals(className)) {
            return new EPTypeqrac(shared, colId);
        }
        if ("enumeration.IMTypemcac".equals(className)) {
            return new EPTypemcac(shared, colId);
        }
        if ("enumeration.IMTypetlac".equals(className)) {
            return new EPTypetlac(shared, colId);
        }
        if ("enumeration.IMTypensac".equals(className)) {
            return new EPTypensac(shared, colId);
        }
        if ("enumeration.IMTypeSTAT".equals(className)) {
            return new EPTypeSTAT((EPTypeSharedSTAT) shared);
        }
        if ("enumeration.IMTypeMODA".equals(className)) {
            return new EPTypeMODA((EPTypeSharedEnum) shared);
        }
        if ("enumeration.IMTypeMODI".equals(className)) {
            return new EPTypeMODI((EPTypeSharedEnum) shared);
        }
        if ("enumeration.IMTypeACTN".equals(className)) {
            return new EPTypeACTN((EPTypeSharedACTN) shared);
        }
        if ("enumeration.IMTypell".equals(className)) {
            return new EPTypell((EPTypeSharedll) shared);
        }
        
        
        // Every enumeration name in this list maps to the generic EPTypeEnum, with shared cast to
        // EPTypeSharedEnum.
        if ("enumeration.IMTypeACTV".equals(className) 
                || "enumeration.IMTypebe".equals(className)
                || "enumeration.IMTypeBoolean".equals(className)
                || "enumeration.IMTypeBRDS".equals(className)
                || "enumeration.IMTypebv".equals(className)
                || "enumeration.IMTypeCHGD".equals(className)
                || "enumeration.IMTypeCONA".equals(className)
                || "enumeration.IMTypeCPT4".equals(className)
                || "enumeration.IMTypeCVTP".equals(className)
                || "enumeration.IMTyped2".equals(className)
                || "enumeration.IMTyped3".equals(className)
                || "enumeration.IMTypedc".equals(className)
                || "enumeration.IMTypedd".equals(className)
                || "enumeration.IMTypede".equals(className)
                || "enumeration.IMTypeod".equals(className)
                || "enumeration.IMTypehs".equals(className)
                || "enumeration.IMTypehu".equals(className)
                || "enumeration.IMTypeICD9".equals(className)
                || "enumeration.IMTypeISTI".equals(className)
                || "enumeration.IMTypeit".equals(className)
                || "enumeration.IMTypels".equals(className)
                || "enumeration.IMTypeMODA".equals(className)
                || "enumeration.IMTypeni".equals(className)
                || "enumeration.IMTypeos".equals(className)
                || "enumeration.IMTypePPRE".equals(className)
                || "enumeration.IMTypepr".equals(className)
                || "enumeration.IMTypePRST".equals(className)
                || "enumeration.IMTypeps".equals(className)
                || "enumeration.IMTypequ".equals(className)
                || "enumeration.IMTypere".equals(className)
                || "enumeration.IMTypeRTVD".equals(className)
                || "enumeration.IMTypeSPID".equals(className)
                || "enumeration.IMTypeRPST".equals(className)
                || "enumeration.IMTypeSTRL".equals(className)
                || "enumeration.IMTypesu".equals(className)
                || "enumeration.IMTypetf".equals(className)
                || "enumeration.IMTypeTLVL".equals(className)
                || "enumeration.IMTypeTTYP".equals(className)
                || "enumeration.IMTypetz".equals(className)
                || "enumeration.IMTypeLOTZ".equals(className)
                || "enumeration.IMTypeUTMZ".equals(className)
                || "enumeration.IMTypeyd".equals(className)
                || "enumeration.IMTypeyn".equals(className)
                || "enumeration.IMTypeut".equals(className)
                || "enumeration.IMTypeNSTY".equals(className)) {
            return new EPTypeEnum((EPTypeSharedEnum) shared);
        }
        if ("enumeration.IMTypeRightKey".equals(className)) {
            return new EPTypeRGHT((EPTypeSharedEnum) shared);
        }
        if ("date.IMTypeDate".equals(className)) {
            return new EPTypeDate(shared,DomainColId.getFieldName(colId));
        }
        if ("date.IMTypeDt".equals(className)) {
            return new EPTypeDt(shared,DomainColId.getFieldName(colId));
        }
        // IMTypesi is built the same way as IMTypeDt.
        if ("date.IMTypesi".equals(className)) {
            return new EPTypeDt(shared,DomainColId.getFieldName(colId));
        }
        if ("date.IMTypeDA_TM".equals(className)) {
            return new EPTypeDA_TM(shared,DomainColId.getFieldName(colId));
        }
        if ("date.IMTypeDATE2".equals(className)) {
            return new EPTypeDATE2(shared,DomainColId.getFieldName(colId));
        }
        if ("date.IMTypePDOB".equals(className)) {
            return new EPTypePDOB(shared,DomainColId.getFieldName(colId));
        }
        if ("date.IMTypeDA".equals(className)) {
            return new EPTypeDA(shared,DomainColId.getFieldName(colId));
        }
        // Unlike the other date branches, the time type gets no field name.
        if ("date.IMTypeTM".equals(className)) {
            return new EPTypeTM(shared);
        }
        // A registered class name that matches none of the checks above still yields a usable
        // plain type.
        return new EPType(shared);
    }

    public String getStyleName() {
        return null;
    }

    /**
     * Null text becomes an empty cell. SimpleHtmlSanitizer keeps only its small set of simple tags
     * and escapes all other markup in the value. The direction estimator lets each cell take its
     * text direction from its content.
     */
    public Widget getCell(App app, String formattedText, TableRow row) {
        InlineHTML ih = new InlineHTML(SimpleHtmlSanitizer.sanitizeHtml(formattedText == null ? "" : formattedText));
        ih.setDirectionEstimator(true);
        return ih;
    }

    /**
     * storeValue runs first so that isChanged later compares against the value shown when editing
     * started; the widget is kept in editWidget for getEditValue.
     */
    public Widget getEditWidget(String value) {
        storeValue(value);
        editWidget = getEditWidgetType(value);
        return editWidget;
    }

    /**
     * Default header filter is a string filter; subclasses override it for other filter kinds.
     */
    public EPFilter<?> getFilter(ChangeHandler changeFilter) {
        return new EPFilterString(changeFilter);
    }

    public int getCellWidth() {
        return -1;
    }

    public void storeValue(String oldValue) {
        this.oldValue = oldValue;
    }

    /**
     * Stopping propagation keeps clicks inside the text box from reaching click handlers on the
     * enclosing widgets.
     */
    protected Widget getEditWidgetType(String value) {
        TextWidget eptb = new TextWidget();
        eptb.setValue(value);

        eptb.addHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                event.stopPropagation();
            }
        }, ClickEvent.getType());
        return eptb;
    }

    /**
     * Valid only after getEditWidget has built a TextWidget; before that editWidget is null.
     */
    public String getEditValue() {
        return ((TextWidget) editWidget).getValue();
    }

    /**
     * Null on either side counts as empty, and the comparison is case-sensitive. Old null and
     * edited "" give false; old "A" and edited "a" give true.
     */
    public boolean isChanged() {
        String sOld = (oldValue == null) ? "" : oldValue;
        String sNew = getEditValue();
        sNew = (sNew == null) ? "" : sNew;
        return !sOld.equals(sNew);
    }

    public void setEditColId(String colId) {
        this.editColId = colId;
    }

    public String getEditColId() {
        return editColId;
    }

    public String getOldValue() {
        return oldValue;
    }

    /**
     * Builds a new list on every call, holding the four style items in a fixed order; the
     * conditional row color item gets the app field.
     */
    public List<ContextTypeBaseForCells> getContextItems() {
        List<ContextTypeBaseForCells> list = new ArrayList<>();
        list.add(new ContextTypeColor());
        list.add(new ContextTypeBackgroundColor());
        list.add(new ContextTypeCondRowColor(app));
        list.add(new ContextTypeTextStyle());
        return list;
    }

    public String getSample() {
        return Messages.INSTANCE.CONTEXT_SAMPLE_TEXT();
    }

    public String getDefHeaderFilterValue() {
        return null;
    }

    /**
     * Builds a new type for each call, and through getOriginalTypeFor, so the enum-input override
     * in getTypeFor does not affect the default.
     */
    public static String getDefHeaderFilterValue(String colId) {
        return getOriginalTypeFor(colId).getDefHeaderFilterValue();
    }

    public boolean isExportable() {
        return true;
    }

    public boolean isWidget() {
        return false;
    }

    public boolean isWidgetClickable() {
        return false;
    }

    public boolean isContextMenuEnabled() {
        return true;
    }

    public Widget getWidget(String value, CellArea cellArea, TableRow row) {
        return null;
    }

    public String getStyleForValue(String origValue) {
        return null;
    }

    public String getTitleForValue(String origValue) {
        return null;
    }

    /**
     * The header shows the domain field name for the column id, not the id itself.
     */
    public String getHeaderValue(String colid) {
        return DomainColId.getFieldName(colid);
    }

    /**
     * By default only widget columns have a fixed width.
     */
    public boolean isWidgetFixedWidth() {
        return isWidget();
    }

    public EPTypeShared getSharedType() {
        return sharedType;
    }
}
