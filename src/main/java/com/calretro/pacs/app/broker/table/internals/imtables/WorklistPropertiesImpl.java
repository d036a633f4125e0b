/*
 * Supplies worklist table settings: highlight colors stored as properties and a background style
 * class chosen per row. getRowBgColorStyle reads fields from the descriptor's current result. It
 * returns a class name prefixed with Bg, or null for the default background. A highlight field and
 * value on the descriptor take precedence over the worklist status rules.
 */
package com.calretro.pacs.app.broker.table.internals.imtables;

import com.calretro.pacs.app.broker.table.internals.TablePropertiesImpl;
import com.calretro.pacs.common.interfaces.result.Result;
import com.calretro.pacs.common.interfaces.result.WorklistResult;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.WorklistProperties;
import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

import java.util.Properties;

public class WorklistPropertiesImpl extends TablePropertiesImpl implements WorklistProperties {

	private void initWorklistProperties() {
		//table highlights configuration
		m_properties.setProperty("colorShortCutRow","#d5cdb7");
		m_properties.setProperty("colorShortCutHiRow","#aea896");
		m_properties.setProperty("colorShortCutPriorityHiRow","#f5cdb7");
		m_properties.setProperty("colorPriorityHiRow","#ffe2ca");
		m_properties.setProperty("colorAbnormalHiRow","#fff6e2");
		m_properties.setProperty("colorCorrectionHiRow","#ffffd2");
		m_properties.setProperty("colorPriorityCorrectionHiRow","#ffe2ca");
		m_properties.setProperty("colorAbnormalCorrectionHiRow","#ffecdd");
		m_properties.setProperty("colorPriorityAbnormalHiRow","#ef927a");
		m_properties.setProperty("colorPriorityAbnormalCorrectionHiRow","#ef927a");
}
	
	public WorklistPropertiesImpl() {
		super();
		initWorklistProperties();
	}

	public WorklistPropertiesImpl(Properties extra) {
		super(extra);
		initWorklistProperties();
	}

	/**
	 * Unlike the other constructors, this one does not add the highlight colors.
	 */
	public WorklistPropertiesImpl(Properties properties, Properties extra) {
		super(properties,extra);
	}

	@Override
	public String getRowBgColorStyle(Session session, TableDescriptor td) {
		
		String trColorStyle = null;
		try
		{
			String highField = td.getHighIDField();
			String highValue = td.getHighValue();
			Result result = td.getResult();
			String styiuid = result.getValue(session,"SYUI");
			String sourceStudy = result.getValue(session,"SSUI",styiuid);
			// a study whose source study differs from itself is treated as a short-cut
			boolean isShortcut = !styiuid.equals(sourceStudy); 

			// With a highlight field and value set, only the matching row and short-cuts get a
			// style; the worklist rules below are skipped.
			if (null != highField && null != highValue)
			{
				String idValue = result.getValue(session,highField);
				if (highValue.equals(idValue))
				{
					trColorStyle = isShortcut ? "ShortCutHiRow" : "StudyHiRow" ;
				}
				else if (isShortcut)
				{
					trColorStyle = "ShortCutRow";
				}
			}
			else if (result instanceof WorklistResult)
			{
				String prst = result.getValue(session,"PRST");
				String mainst = result.getValue(session,"STAT");
				String date = result.getValue(session,"DATE");
				String normal = result.getValue(session,"NIST");
				String deleted = result.getValue(session,"STDE");
				int highBoundary = 100;
				// Today's timestamp gets an underscore after its eighth character so it compares
				// character by character with DATE; if the substring fails it stays unchanged.
				String today = Helper.longToDateTime(System.currentTimeMillis());
				try {
					today = today.substring(0,8) + "_" + today.substring(8);
				} catch (Throwable t) {}
				String colorName = "";

				if (date == null) {
					date = "_";
				}
				int status = 0;
				
				// An unparsable STAT leaves status at 0, which is below highBoundary, so a
				// priority still counts.
				try {
					status = Integer.parseInt(mainst);
				} catch (Throwable t) {}
				// A short-cut's style is fixed here, so the combined name built below only applies
				// to other rows.
				if (isShortcut)	{
					trColorStyle = ("10".equals(prst)) && (status < highBoundary)? "ShortCutPriorityHiRow" : "ShortCutRow";
				}

				// Flags are appended in a fixed order. For example, PRST 10, STAT 50 and NIST -10
				// give PriorityAbnormal, which becomes BgPriorityAbnormalHiRow. A negative STAT
				// with a missing date, or a date not later than today, adds Correction.
				if ("10".equals(prst) && (status < highBoundary)) {
					colorName += "Priority";
				}
				if ("30".equals(prst) && (status < highBoundary)) {	
					colorName += "LowPriority";
				}
				
				if("-10".equals(normal)) {
					colorName += "Abnormal";
				}
				if ((null != mainst) && mainst.startsWith("-") && ("_".equals(date) || today.compareTo(date) >= 0)) {
					colorName += "Correction";
				}
				
				if (!"".equals(colorName) && trColorStyle==null) {
					trColorStyle = colorName + "HiRow" ;
				}
				
				// A deleted row overrides every other style, including short-cut.
				if ("yes".equals(deleted)) {
					trColorStyle = "DeletedRow";					
				}
			}
		}
		catch (Throwable t)
		{
			// Any failure, such as a null SYUI, is logged, and the style set up to that point is
			// returned, which is usually null.
			Helper.ERRORLOG("getHighRow","Exception: " + Helper.throwable2String(t));
		}
		return trColorStyle==null ? null : "Bg" + trColorStyle;
	}
	
}
