/*
 * Generic wrapper that loads one row of a layout table into a POJO implementing LDSFriendly and
 * writes field changes back. Setters queue changes through addUpdate; commit writes them to the
 * record, saves it, refreshes the POJO and clears the queue.
 */
package com.calretro.pacs.mcs.creator;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.DBLDSEntry;
import mellevex.layout.datasource.DBLDSRecord;
import mellevex.layout.datasource.DBLayoutDataSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LDSBase<T extends LDSFriendly> {

	T object;
	Class<T> clazz;
	Session session;
	DBLayoutDataSource dblds;
	DBLDSRecord rec;
	protected Map<String, String> updates;

	public LDSBase(Class<T> clazz, Session session, String table) {
		this.clazz = clazz;
		this.session = session;
		this.dblds = new DBLayoutDataSource(session, null, table, null, null);
		DBLDSEntry entry = new DBLDSEntry(dblds);
		rec = new DBLDSRecord(table, entry);
		object = null;
	}

	public LDSBase(Class<T> clazz, Session session, String table, String id)
			throws SQLException, ReflectiveOperationException {
		this(clazz, session, table);
		List<String> rowId = new LinkedList<String>();
		rowId.add(id);
		rec.initFromDB(rowId);
		updateObject();
	}

	protected void addUpdate(String field, String value) {
		if (this.updates == null)
			this.updates = new HashMap<String, String>();
		this.updates.put(field, value);
	}

	public void commit() throws Exception {
		// With no queued updates, commit does nothing and the POJO is not refreshed.
		if (updates != null && !updates.isEmpty()) {
			rec.initFromMap(updates);
			rec.commit(dblds);
			updateObject();
			updates.clear();
		}
	}

	private void updateObject() throws ReflectiveOperationException {
		// The POJO is built through T's public no-argument constructor, so T must have one, or a
		// ReflectiveOperationException follows.
		if (this.object == null)
			this.object = clazz.getConstructor().newInstance();
		this.object.readFrom(rec);
	}

	public T get() {
		return this.object;
	}

	public String getRecordId() {
		// The record ID is the first element of the record's row ID list.
		return (String) this.rec.m_rowID.get(0);
	}
}
