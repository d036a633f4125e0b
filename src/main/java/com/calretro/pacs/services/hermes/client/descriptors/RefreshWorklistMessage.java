/*
 * REFRESHWORKLIST request for a list element and its work-list parameters, with the TableRecord
 * answer stored through setResult. Unlike GetWorklistTotalMessage, element and parameters can
 * still be replaced through setters after construction.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListUpdateType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;

import java.util.Objects;

public class RefreshWorklistMessage extends HermesMessage {
	
	private static final long serialVersionUID = 1L;
	private ListElem listElem; 
	private WorkListParams listParams;
	private TableRecord result;

	public RefreshWorklistMessage() {
		
	}
	
	public RefreshWorklistMessage(ListElem listElem, WorkListParams listParams) {
		super(HermesRequestType.REFRESHWORKLIST);
		this.listElem   = listElem;
		// Copies the parameters and forces FULL_UPDATE, leaving the caller's object unchanged; a
		// null stays null instead of being copied.
		if (listParams != null) {
			this.listParams = new WorkListParams(listParams);
			this.listParams.setListUpdateType(ListUpdateType.FULL_UPDATE);			
		} else {
			this.listParams = null;
		}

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
		result = rec;
	}
	
	/**
	 * Needs a non-null listElem.
	 */
	@Override
	public String toString() {
		return super.toString()+"_{_"+listElem.toString()+"_}";
	}

	/**
	 * Stores the object as given, with no copy and no forced FULL_UPDATE, unlike the constructor.
	 */
	public void setListParams(WorkListParams listParams) {
		this.listParams = listParams;
	}

	/**
	 * Both setters change what this hash covers, so a message should not be changed while it sits
	 * in a hash-based collection.
	 */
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
		if (!(obj instanceof RefreshWorklistMessage)) {
			return false;
		}
		RefreshWorklistMessage other = (RefreshWorklistMessage) obj;
		return Objects.equals(listElem, other.listElem) && Objects.equals(listParams, other.listParams);
	}
	
	
	
}
