/*
 * Mutable result of RecordButtonMacro.doRecordOperation: the refresh type, the encoded parent
 * pointer, the encoded pointers of records to redraw and the form input name of a field to
 * refresh.
 */
package mellevex.layout.macro.button;

import java.util.ArrayList;
import java.util.List;

class RefreshProperties {
	private String refreshType;
	private String refreshingRecParent;
	private List<String> refreshingRecs = new ArrayList<String>();
	private String refreshingField;

	public String getRefreshType() {
		return refreshType;
	}

	public void setRefreshType(String refreshType) {
		this.refreshType = refreshType;
	}

	public String getRefreshingRecParent() {
		return refreshingRecParent;
	}

	public void setRefreshingRecParent(String refreshingRecParent) {
		this.refreshingRecParent = refreshingRecParent;
	}

	public List<String> getRefreshingRecs() {
		return refreshingRecs;
	}

	/**
	 * Replaces the current contents with exactly one pointer.
	 */
	public void setRefreshingRecs(String refreshingRecs) {
		this.refreshingRecs.clear();
		this.refreshingRecs.add(refreshingRecs);
	}

	/**
	 * Keeps the given list itself rather than its elements.
	 */
	public void setRefreshingRecs(List<String> refreshingRecs) {
		this.refreshingRecs = refreshingRecs;
	}

	public String getRefreshingField() {
		return refreshingField;
	}

	public void setRefreshingField(String refreshingField) {
		this.refreshingField = refreshingField;
	}

}
