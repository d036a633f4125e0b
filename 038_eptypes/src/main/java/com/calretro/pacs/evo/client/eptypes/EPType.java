/*
 * Defines the default client-side behaviour of a list column type and the factory that picks the
 * subclass for a column id. getTypeFor and getOriginalTypeFor resolve a column id through
 * DomainColId and DomainDataType to a shared descriptor and a class-name string, then a chain of
 * string comparisons builds the matching EPType subclass, with the base class as the fallback.
 * Instances render cells as sanitized inline HTML and supply a string filter, context menu items
 * and default hooks that subclasses override. Editing runs in a fixed order: getEditWidget records
 * the old value and builds the widget, after which getEditValue and isChanged read that widget
 * back and compare it with the stored value.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDA;
import com.calretro.pacs.evo.client.eptypes.date.EPTypeDATE;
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
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainDataType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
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

/**
 * Description of an imaging type
 */

public class EPType
{
	/**
	 * Value the cell held when editing began, set by storeValue; isChanged treats null here the
	 * same as an empty string.
	 */
	protected String oldValue;
	/**
	 * Widget built by the last getEditWidget call; getEditValue reads it back, so it stays null
	 * until editing has started.
	 */
	protected Widget editWidget;
	/**
	 * Column id being edited, kept only through setEditColId and getEditColId.
	 */
	protected String editColId;

	/**
	 * Shared descriptor this type was built from, returned unchanged by getSharedType.
	 */
	private EPTypeShared sharedType;
	/**
	 * Passed as is to ContextTypeCondRowColor in getContextItems; nothing in this class assigns
	 * it.
	 */
	protected App app;

	public EPType(EPTypeShared sharedType)
	{
		this.sharedType = sharedType;
	}
	/**
	 * Resolves the column's shared descriptor, using a new EPTypeSharedString when DomainColId
	 * knows no element for the id. A descriptor carrying an enumeration input list takes
	 * precedence over every other rule, including the special ids checked in getOriginalTypeFor.
	 * For example, if "LIST" had an EPTypeSharedEnumInput descriptor, this returns an EPTypeEnum
	 * rather than a compound list.
	 */
	public static EPType getTypeFor(String colId)
	{
		Object o;
		ColIdElem elem = DomainColId.getDomainElem(colId);
		o = (null == elem ? new EPTypeSharedString() : elem.getSharedType());
		
		if (o instanceof EPTypeSharedEnumInput)  // if this type has enumeration list then use it
			return new EPTypeEnum((EPTypeSharedEnumInput) o);
		return getOriginalTypeFor((EPTypeShared) o, colId);
	}
	
	/**
	 * Same descriptor lookup as getTypeFor but without the enumeration-input shortcut, so the id
	 * always goes through the class-name mapping.
	 */
	public static EPType getOriginalTypeFor(String colId)
	{
		ColIdElem elem = DomainColId.getDomainElem(colId);
		return getOriginalTypeFor(elem==null ? (EPTypeShared) new EPTypeSharedString() : elem.getSharedType(), colId);
	}
	/**
	 * Builds the concrete type in three stages: special column ids first, then the class name
	 * registered for the id or its VR, then the comparison chain below. Branches are tested top to
	 * bottom and the first match wins, so reordering them changes which class a name produces.
	 */
	protected static EPType getOriginalTypeFor(EPTypeShared shared, String colId)
	{
		if ("LIST".equals(colId))
			return new EPTypeCompoundList(shared);
		if ("MTCH".equals(colId))
			return new EPTypeMatchingStudies(shared);
		// These three ids get a fresh EPTypeSharedLOAD instead of the descriptor passed in.
		if ("LOAD".equals(colId) || "PRLD".equals(colId) || "RPLD".equals(colId))
			return new EPTypeLOAD(new EPTypeSharedLOAD());	
		if ("MCAP".equals(colId))
			return new EPTypeMCAP(shared);
		
		String className, vr;
		DomainDataType domain = DomainDataType.getDomain();
		// Class names are relative strings such as "string.IMTypePN"; each is matched against a
		// literal below, and no reflection is involved.
		className = domain.getOrigType(colId);
		// If the className can't be found, then try to use the VR column instead
		if (null == className)
		{
			vr = DomainColId.getVr(colId);
			if (vr != null)
				className = domain.getOrigType(vr);
		}
		// A null name here means neither the column id nor its VR has a registered type, so the
		// plain base type is used.
		if((null == className) || ("IMType".equals(className)))
		{
			return new EPType(shared);
		} else if ("string.IMTypeString".equals(className))
		{
			return new EPTypeString(shared);
		} else if ("string.IMTypeMODY".equals(className))
		{
			return new EPTypeMODY(shared);
		} else if ("string.IMTypePN".equals(className))
		{
			return new EPTypePN(shared);
		} else if ("string.IMTypePANM".equals(className))
		{
			return new EPTypePANM(shared);
		} else if ("string.IMTypepw".equals(className))
		{
			return new EPTypepw(shared);
		} else if ("string.IMTypeiS".equals(className))
		{
			return new EPTypeiS(shared);
		} else if ("string.IMTypefw".equals(className))
                {
                        return new EPTypefw(shared);
                } else if ("number.IMTypeNumber".equals(className) || "number.IMTypeATNM".equals(className)
                        || "number.IMTypeIMSZ".equals(className) || "number.IMTypeSSIZ".equals(className))
                {
                        // Four number class names share EPTypeNumber with the same fixed
                        // constructor arguments.
                        return new EPTypeNumber(shared, 0.0, null, null, null);
                } else if ("number.IMTypeDateTimeInterval".equals(className))
                {
                        shared.getClass().toString();
                        return new EPTypeDateTimeInterval(shared, DomainColId.getFieldName(colId));
                } else if ("enumeration.IMTypePPRE".equals(className))
                {
                        // Enumeration branches downcast the shared descriptor, so the descriptor
                        // registered for the column must be of the cast class or a
                        // ClassCastException is thrown.
                        return new EPTypePPRE((EPTypeSharedPPRE) shared);
                } else if ("enumeration.IMTypepr".equals(className))
		{
			return new EPTypepr((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypePSEX".equals(className))
		{
			return new EPTypePSEX((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypeRSRC".equals(className))
		{
			return new EPTypeRSRC((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypeDOCT".equals(className))
		{
			return new EPTypeDOCT((EPTypeSharedDOCT) shared);
		} else if ("number.IMTypeImageNumber".equals(className))
		{
			return new EPTypeImageNumber(shared, 0, null, null, null);
		} else if ("enumeration.IMTypest".equals(className))
		{
			return new EPTypest((EPTypeSharedst) shared);
		} else if ("enumeration.IMTypeac".equals(className))
                {
                        // The ac-family types take the column id as well as the descriptor, unlike
                        // the other enumeration branches.
                        return new EPTypeac(shared,colId);
                } else if ("enumeration.IMTypewlac".equals(className))
                {
                        return new EPTypewlac(shared,colId);
                } else if ("enumeration.IMTypeolac".equals(className))
                {
                        return new EPTypeolac(shared,colId);
                } else if ("enumeration.IMTypeflac".equals(className))
                {
                        return new EPTypeflac(shared,colId);
                } else if ("enumeration.IMTypeglac".equals(className))
                {
                        return new EPTypeglac(shared,colId);
                } else if ("enumeration.IMTypeclac".equals(className))
                {
                        return new EPTypeclac(shared,colId);
                } else if ("enumeration.IMTypeulac".equals(className))
                {
                        return new EPTypeulac(shared,colId);
                }  else if ("enumeration.IMTyperlac".equals(className))
                {
                        return new EPTyperlac(shared,colId);
                } else if ("enumeration.IMTypedlac".equals(className))
                {
                        return new EPTypedlac(shared,colId);
                } else if ("enumeration.IMTypeqrac".equals(className))
                {
                        return new EPTypeqrac(shared,colId);
                }  else if ("enumeration.IMTypemcac".equals(className))
                {
                        return new EPTypemcac(shared,colId);
                } else if ("enumeration.IMTypetlac".equals(className))
                {
                        return new EPTypetlac(shared,colId);
                } else if ("enumeration.IMTypensac".equals(className))
                {
                        return new EPTypensac(shared,colId);
                } else if ("enumeration.IMTypeSTAT".equals(className))
		{
			return new EPTypeSTAT((EPTypeSharedSTAT) shared);
		} else if ("enumeration.IMTypeMODA".equals(className))
		{
			return new EPTypeMODA((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypeMODI".equals(className))
		{
			return new EPTypeMODI((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypeACTN".equals(className))
		{
			return new EPTypeACTN((EPTypeSharedACTN) shared);
		}
		else if ("enumeration.IMTypell".equals(className))
		{
			return new EPTypell((EPTypeSharedll) shared);
		}
		else if (   "enumeration.IMTypeACTV".equals(className)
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
			 || "enumeration.IMTypeNSTY".equals(className)
			 
		) {
                        // Every listed name maps to the generic EPTypeEnum, which reads its values
                        // from the shared enum descriptor.
                        return new EPTypeEnum((EPTypeSharedEnum) shared);
		} else if ("enumeration.IMTypeRightKey".equals(className))
		{
			return new EPTypeRGHT((EPTypeSharedEnum) shared);
		} else if ("date.IMTypeDate".equals(className))
 	        {
                        // Most date types receive the column's field name from DomainColId.
                        return new EPTypeDate(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypeDt".equals(className))
		{
                        return new EPTypeDt(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypesd".equals(className))
                {
                        // "date.IMTypesd" is served by the same EPTypeDt class as "date.IMTypeDt".
                        return new EPTypeDt(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypeDA_TM".equals(className))
		{
                        return new EPTypeDA_TM(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypeDATE".equals(className))
		{
                        return new EPTypeDATE(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypePDOB".equals(className))
                {
                        return new EPTypePDOB(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypeDA".equals(className))
                {
                        return new EPTypeDA(shared, DomainColId.getFieldName(colId));
                } else if ("date.IMTypeTM".equals(className))
                {
                        // The time type is the one date branch built without a field name.
                        return new EPTypeTM(shared);
                } else
		{
			// An unrecognised class name falls back to the base type rather than failing.
			return new EPType(shared);
		}
	}
	
	public String getStyleName()
	{
		return null;
	}

	/**
	 * A null text becomes an empty string before it is sanitized. The text passes through
	 * SimpleHtmlSanitizer, so only its simple formatting tags survive and other markup is escaped.
	 * app and row are unused in this base version.
	 */
	public Widget getCell(App app, String formattedText, TableRow row)
	{
		InlineHTML ih = new InlineHTML(SimpleHtmlSanitizer.sanitizeHtml(formattedText == null ? "" : formattedText));
		// For devices that don't specify the language, the browser may guess if ltr or rtl
		// from character set used. If it picks rtl and field is not truly rtl then formatting gets screwed up
		ih.setDirectionEstimator(true); 
		return ih;
	}
	/**
	 * Stores the value first, so isChanged has a baseline before the widget exists. Callers should
	 * reuse the returned widget, because each call builds a new one and replaces editWidget.
	 */
	public Widget getEditWidget(String value)
	{
		storeValue(value);
		editWidget = getEditWidgetType(value);
		return editWidget;
	}
	public EPFilter<?> getFilter(ChangeHandler changeFilter)
	{
		return new EPFilterString(changeFilter);
	}
	public int getCellWidth()
	{
		return -1;
	}
	public void storeValue(String oldValue)
	{
		this.oldValue = oldValue;
	}
	/**
	 * Subclasses override this to supply another editor; an override that returns something other
	 * than a TextWidget must also override getEditValue.
	 */
	protected Widget getEditWidgetType(String value)
	{
		TextWidget eptb = new TextWidget();
		eptb.setValue(value);
	
		// keep clicks inside the edit box from reaching the row
		eptb.addHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				event.stopPropagation();
			}
		}, ClickEvent.getType());
		return eptb;
	}
	/**
	 * Casts the widget from getEditWidget, so calling this before getEditWidget throws a
	 * NullPointerException, and a non-TextWidget editor throws a ClassCastException.
	 */
	public String getEditValue()
	{
		return ((TextWidget) editWidget).getValue();
	}

	/**
	 * Null on either side counts as empty, and the comparison is case-sensitive. For example, old
	 * null with edit "" gives false, while old "abc" with edit "ABC" gives true.
	 */
	public boolean isChanged()
	{
		String sOld = oldValue==null ? "" : oldValue;
		String sNew = getEditValue();
		if (null == sNew)
			sNew = "";

		return ! sOld.equals(sNew);
	}
	public void setEditColId(String colId)
	{
		editColId = colId;
	}
	public String getEditColId()
	{
		return editColId;
	}
	public String getOldValue()
	{
		return oldValue;
	}
	/**
	 * Builds a new list on each call with colour, background colour, conditional row colour and
	 * text style items in that order; subclasses can override it to change the menu.
	 */
	public List<ContextTypeBaseForCells> getContextItems()
	{
		List<ContextTypeBaseForCells> list = new ArrayList<ContextTypeBaseForCells>();
		list.add(new ContextTypeColor());
		list.add(new ContextTypeBackgroundColor());
		list.add(new ContextTypeCondRowColor(app));
		list.add(new ContextTypeTextStyle());
		return list;
	}
	/**
	 * Localized sample text used by the context menu to preview a style.
	 */
	public String getSample()
	{
		return Messages.INSTANCE.CONTEXT_SAMPLE_TEXT();
	}
	public String getDefHeaderFilterValue()
	{
		return null;
	}
	/**
	 * Uses getOriginalTypeFor, so a column whose descriptor has an enumeration input list still
	 * reports the default of its class-name type, not of EPTypeEnum.
	 */
	public static String getDefHeaderFilterValue(String colId)
	{
		return getOriginalTypeFor(colId).getDefHeaderFilterValue();
	}
	public boolean isExportable()
	{
		return true;
	}
	public boolean isWidget()
	{
		return false;
	}
	public boolean isWidgetClickable()
	{
		return false;
	}
	public boolean isContextMenuEnabled()
	{
		return true;
	}
	public Widget getWidget(String value, CellArea cellArea, TableRow row)
	{
		return null;
	}
	public String getStyleForValue(String origValue)
	{
		return null;
	}
	public String getTitleForValue(String origValue)
	{
		return null;
	}
	/**
	 * The colid argument, not editColId, decides the header text, which is the field name
	 * DomainColId gives for it.
	 */
	public String getHeaderValue(String colid)
	{
		return DomainColId.getFieldName(colid);
	}
	/**
	 * Follows isWidget by default, so a subclass that turns on isWidget also gets a fixed width
	 * unless it overrides this.
	 */
	public boolean isWidgetFixedWidth()
	{
		return isWidget();
	}

	public EPTypeShared getSharedType()
	{
		return sharedType;
	}
}
