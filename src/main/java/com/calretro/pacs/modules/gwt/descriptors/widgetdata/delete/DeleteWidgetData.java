/*
 * Bundles what the delete view needs: a table of RecordRow entries with column ids, flags that
 * turn the error, keep-reports and immediate options on, a title and button labels, confirmation
 * messages and a lock map. Each RecordRow carries a syui, its cell data, a Deletable state,
 * per-row immediate and keep-report flags and hover lines. The table starts as an empty list so
 * that addRecord works right after construction; every other field stays null or false until it is
 * set.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class DeleteWidgetData implements Serializable {

	/**
	 * A fixed serial version; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4145817683348305853L;

	public static class RecordRow implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * The states a row can be in; isDeletable returns one of these rather than a boolean.
		 */
		public enum Deletable {
			WARNING,
			SEMILOCKED,
			DELETABLE,
			MULTIPLEMOUNT
		}
		
		private String syui ;
		/**
		 * A row is DELETABLE unless setDeletable says otherwise.
		 */
		private Deletable deletable = Deletable.DELETABLE ;
		
		private String[] data ;
		
		private boolean deleteImmediate;
		private boolean keepReports;
		
		private List<String> hoverInfo;

		public Deletable isDeletable() {
			return deletable;
		}
		
		public void setDeletable(Deletable isDeletable) {
			this.deletable = isDeletable;
		}
		
		public String getSyui() {
			return syui;
		}
		
		public void setSyui(String syui) {
			this.syui = syui;
		}
		
		public String[] getData() {
			return data;
		}
		
		public void setData(String[] data) {
			this.data = data;
		}
		
		public boolean hasDeleteImmediate() {
			return this.deleteImmediate;
		}
		
		public void setDeleteImmediate(boolean value) {
			this.deleteImmediate = value;
		}
		
		public boolean hasKeepReports() {
			return this.keepReports;
		}
		
		public void setKeepReports(boolean value) {
			this.keepReports = value;
		}

		public List<String> getHoverInfo() {
			return hoverInfo;
		}

		public void setHoverInfo(List<String> hoverInfo) {
			this.hoverInfo = hoverInfo;
		}
	}

	private List<RecordRow> table;

	private String[] colids;

	// shall we ask if we want to force delete even if check failed?
	private boolean needErrorColumn;

	private boolean needKeepReports;
	private boolean needImmediate;
	private boolean defaultImmediate;

	private String title;
	private String cancelButtonTitle;
	private String confirmButtonTitle;

	private boolean noDelete;
	
	private List<String> confirmMessages;

	private Map<String, String> locks;

	public DeleteWidgetData() {
		setTable(new ArrayList<RecordRow>());
	}

	public Map<String, String> getLocks() {
		return locks;
	}

	public void setLocks(Map<String, String> locks) {
		this.locks = locks;
	}

	/**
	 * Returns the live list, so a caller that adds to it changes this object just as addRecord
	 * does.
	 */
	public List<RecordRow> getTable() {
		return table;
	}

	/**
	 * Appends to whatever list setTable last installed; duplicate rows are kept.
	 */
	public void addRecord(RecordRow row) {
		this.table.add(row);
	}
	
	public void setTable(List<RecordRow> table) {
		this.table = table;
	}

	public boolean needErrorColumn() {
		return needErrorColumn;
	}

	public void setNeedErrorColumn(boolean needError) {
		this.needErrorColumn = needError;
	}

	public boolean needKeepReports() {
		return needKeepReports;
	}

	public void setNeedKeepReports(boolean needKR) {
		this.needKeepReports = needKR;
	}
	
	public boolean needImmediate() {
		return needImmediate;
	}

	public void setNeedImmediate(boolean needImm) {
		this.needImmediate = needImm;
	}

	/**
	 * Stored apart from needImmediate, so a default can be set while that flag is false.
	 */
	public boolean getDefaultImmediate() {
		return defaultImmediate;
	}

	public void setDefaultImmediate(boolean defaultImm) {
		this.defaultImmediate = defaultImm;
	}

	public String[] getColids() {
		return colids;
	}

	public void setColids(String[] colids) {
		this.colids = colids;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCancelButtonTitle() {
		return cancelButtonTitle;
	}

	public void setCancelButtonTitle(String cancelButtonTitle) {
		this.cancelButtonTitle = cancelButtonTitle;
	}

	public String getConfirmButtonTitle() {
		return confirmButtonTitle;
	}

	public void setConfirmButtonTitle(String confirmButtonTitle) {
		this.confirmButtonTitle = confirmButtonTitle;
	}
	
	public void setNoDelete(boolean noDelete) {
		this.noDelete = noDelete;
	}
	
	public boolean isNoDelete() {
		return noDelete;
	}
	
	public void setConfirmMessages(List <String> confirmMessage) {
		this.confirmMessages = confirmMessage;

	}

	public List <String> getConfirmMessages() {
		return confirmMessages;
	}

	
}
