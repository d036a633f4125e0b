/*
 * GETWORKLISTTOTAL request for a list element and a private FAST_UPDATE copy of its work-list
 * parameters; the count comes back through setResult. Equality and hashing use the element and
 * that copy, not the count.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;

import java.util.Objects;

public class GetWorklistTotalMessage extends HermesMessage {
	
	private static final long serialVersionUID = 1L;
	private ListElem listElem; 
	private WorkListParams listParams;
	/**
	 * Stays 0 until setResult runs, so an unanswered request reads as an empty total.
	 */
	private int result;

	/**
	 * Leaves the request type and both request fields null.
	 */
	public GetWorklistTotalMessage() {
		
	}
	
	public GetWorklistTotalMessage(ListElem listElem, WorkListParams listParams) {
		super(HermesRequestType.GETWORKLISTTOTAL);
		this.listElem   = listElem;
		// Copies the parameters and forces the update type to FAST_UPDATE, so the caller's object is
		// never changed; a null listParams is not guarded here.
		this.listParams = new WorkListParams(listParams);
		this.listParams.setListUpdateType(ListUpdateType.FAST_UPDATE);
	}

	public ListElem getListElem() {
		return listElem;
	}


	/**
	 * Returns the internal copy, not the object passed to the constructor.
	 */
	public WorkListParams getListParams() {
		return listParams;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int count) {
		this.result = count;
	}
	
	/**
	 * Needs a non-null listElem; the no-argument constructor leaves it null.
	 */
	@Override
	public String toString() {
		return super.toString()+"_{_"+listElem.toString()+"_}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(listElem, listParams);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof GetWorklistTotalMessage)) {
			return false;
		}
		GetWorklistTotalMessage other = (GetWorklistTotalMessage) obj;
		return Objects.equals(listElem, other.listElem) && Objects.equals(listParams, other.listParams);
	}
	
	
}
