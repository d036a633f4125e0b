/*
 * Carries a worklist refresh request. The two-argument constructor tags it REFRESHWORKLIST and
 * stores the list element along with a forced-refresh copy of the parameters. The result record is
 * attached afterwards through setResult.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.common.modules.gwt.list.shared.list.GetWorklistType;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;

public class RefreshWorklistMessage extends HermesMessage {
	private static final long serialVersionUID = 1L;
	
	private ListElem listElem;
	private WorkListParams listParams;
	private TableRecord result;
	
	/**
	 * Passes no request type to the superclass and leaves listElem, listParams and result null.
	 */
	public RefreshWorklistMessage() {
		super();
	}

	public RefreshWorklistMessage(ListElem elem, WorkListParams params) {
		super(HermesRequestType.REFRESHWORKLIST);
		this.listElem = elem;
		if (params!= null) {
			// copy the caller's params so forcing a refresh does not change them
			this.listParams = new WorkListParams(params);
			this.listParams.setGetWorklistType(GetWorklistType.FORCE_REFRESH);
		}
		else {this.listParams = null;}
	}
	
	public ListElem getListElem() {
		return listElem;
	}
	public void setListElem(ListElem listElem) {
		this.listElem = listElem;
	}

	public WorkListParams getListParams() {
		return listParams;
	}

	public TableRecord getResult() {
		return result;
	}

	public void setResult(TableRecord rec) {
		this.result = rec;
	}

	@Override
	public String toString() {
		// Calls listElem.toString(), so this throws NullPointerException while listElem is null,
		// for example after the no-argument constructor.
		return super.toString() + "_{_" + listElem.toString() + "_}";
	}

}
