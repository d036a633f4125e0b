/*
 * A unit of media content: a whole study, or one series or object within it, named by study UID,
 * type and sub-item ID. Items are built directly or loaded from a row of the MCS study table.
 * Equality and hashing use only study, type and sub-item, so sets treat items with the same three
 * values as one. getObjectList queries the object table mapped for the study and makes a DcmObject
 * from each matching row.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.app.broker.table.TableBrokerFacade;
import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.common.interfaces.result.SQLResult;
import com.calretro.pacs.common.interfaces.table.FieldManager;
import com.calretro.pacs.common.interfaces.table.TableDescriptor;
import com.calretro.pacs.common.interfaces.table.TableParams;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.store.ObjectDB;

import mellevex.filters.IMFilterStringPart;
import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.EntryLayoutFactory;
import mellevex.layout.datasource.LDSRecord;
import mellevex.util.DcmObject;
import mellevex.util.Helper;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ContentItem {
	
	final static Logger logger = LogManager.getLogger(ContentItem.class);

	/**
	 * recordId and mediaId are set only when the item is loaded from a row; dirId may be set later
	 * by ContentList.
	 */
	String recordId, mediaId, study, subItemId, source, dirId;
	ContentItemType type;

	public static ContentItem load(Session session, String contentId) throws MCSException {
		// Any failure while reading the row, including the constructor's validation, is wrapped in
		// an MCSException.
		try {
			List<String> rowId = new LinkedList<String>();
			rowId.add(contentId);
			DBLayoutDataSource dblds = new DBLayoutDataSource(session, null, EntryLayoutFactory.mcsStudyTable, null,
					null);
			DBLDSEntry entry = new DBLDSEntry(dblds);
			DBLDSRecord rec = new DBLDSRecord(EntryLayoutFactory.mcsStudyTable, entry);
			rec.initFromDB(rowId);
			return new ContentItem(rec);
		} catch (Throwable th) {
			throw new MCSException("Content item failed", th);
		}
	}

	/**
	 * Enforces the pairing rule: a null sub-item means a full study, and a sub-item needs SERIES
	 * or OBJECT. A null type with a null sub-item becomes FULL, while OBJECT without a sub-item,
	 * or FULL with one, throws.
	 */
	private void init(String study, ContentItemType type, String subItemId) throws MCSException {
		if (study == null)
			throw new MCSException("Study cannot be null");
		this.study = study;
		if (subItemId == null) {
			if (type != null && type != ContentItemType.FULL)
				throw new MCSException("Sub-Item cannot be null for partial study");
			this.type = ContentItemType.FULL;
			this.subItemId = null;
		} else {
			if (type == null || type == ContentItemType.FULL)
				throw new MCSException("Sub-Item provided for entire study");
			this.type = type;
			this.subItemId = subItemId;
			// Partial items get this source marker; the row-based constructor later replaces
			// source with the MCSR value.
			this.source = "==WORKLIST==";
		}
	}

	public ContentItem(String study) throws MCSException {
		init(study, ContentItemType.FULL, null);
	}

	public ContentItem(String study, ContentItemType type, String subItemId) throws MCSException {
		init(study, type, subItemId);
	}

	protected ContentItem(LDSRecord record) throws MCSException {
		String study = record.getCurrentValue("SYUI", null);
		ContentItemType type = ContentItemType.fromString(record.getCurrentValue("MCSM", null));
		String subItemId = record.getCurrentValue("MCSU", null);
		// Validation runs before the other fields are read, so an inconsistent row throws and
		// yields no item.
		init(study, type, subItemId);
		recordId = (String) record.m_rowID.get(0);
		mediaId = record.getCurrentValue("MCID", null);
		source = record.getCurrentValue("MCSR", null);
		dirId = record.getCurrentValue("MCFS", null);
	}

	public String getStudy() {
		return study;
	}

	public ContentItemType getType() {
		return type;
	}

	public String getSubItemId() {
		return subItemId;
	}

	public String getSource() {
		return source;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getDirId() {
		return dirId;
	}

	/**
	 * Retrieve a list of objects in the study that meet the content item criteria.
	 */
	public List<DcmObject> getObjectList(Session session) {
		TableBrokerFacade tb = (TableBrokerFacade) Connector.getInstance().get(TableBrokerFacade.Caller);

		TableDescriptor desc = tb.getTableDescriptor();

		// Set a FieldManager
		ObjectDB.mapObjectTable(study);
		String[] SQLtables = new String[] { ObjectDB.MAPPEDOBJTABLE };

		FieldManager fm = tb.getIMSQLFieldManager(IMBaseFieldManagerImpl.FIELDS_TBL, IMBaseFieldManagerImpl.TYPES_TBL,
				SQLtables);

		desc.setFieldManager(fm);
		
		// Set table params including filters
		Properties filters = new Properties();
		filters.setProperty("SYUI", IMFilterStringPart.mkExactMatchingFilter(study, false));
		// Every query matches the study UID. A SERIES item also matches SRUI and an OBJECT item
		// matches SPUI against the sub-item ID; a FULL item adds no other filter.
		if (ContentItemType.SERIES == type)
			filters.setProperty("SRUI", IMFilterStringPart.mkExactMatchingFilter(subItemId, false));
		else if (ContentItemType.OBJECT == type)
			filters.setProperty("SPUI", IMFilterStringPart.mkExactMatchingFilter(subItemId, false));

		logger.debug("Filters: " + filters.toString());

		logger.debug("Table: " + Helper.toString(SQLtables));

		TableParams tparams = tb.getTableParams();
		// FNAM and SPID are requested because each DcmObject is built from them.
		tparams.setDefaultFields(new String[] { "SYUI", "FNAM", "SPID" });
		tparams.setDefaultFilters(filters);
		tparams.setDefaultPageSize(-1);

		desc.setTableParams(tparams);

		List<DcmObject> objList = new LinkedList<DcmObject>();
		SQLResult result = tb.getSQLResult(desc);

		// Rows are read until next returns false, and each adds one DcmObject in result order.
		while (result.next(session)) {
			logger.debug("getObjectList() " + result.getValue(session, "FNAM"));
			objList.add(new DcmObject(study, result.getValue(session, "FNAM"), result.getValue(session, "SPID")));
		}
		result.close();
		return objList;
	}

	public String toString() {
		return "{" + recordId + "|" + mediaId + "|" + study + "|" + type + "|" + subItemId + "|" + dirId + "}";
	}

	boolean strEquals(String s1, String s2) {
		if (s1 == null)
			return s2 == null;
		else
			return s1.equals(s2);
	}

	@Override
	public boolean equals(Object obj) {
		ContentItem ci = (ContentItem) obj;
		// subItemId goes through strEquals because it is null for FULL items.
		return study.equals(ci.study) && type == ci.type && strEquals(subItemId, ci.subItemId);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, which keeps the LinkedHashSet in
		// ContentList consistent.
		return Objects.hash(study, type, subItemId);
	}
}
