/*
 * A HermesMessage of request type UPDATEWORKLISTOBJECTS that carries a ListElem and ListParams as
 * input, plus a TableRecord slot filled later through setResult. Equality and hash code extend the
 * superclass's with the two inputs only, so setting the result leaves them unchanged.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;

import java.util.Objects;

public class UpdateWorklistObjectsMessage extends HermesMessage {

	private static final long serialVersionUID = 1L;
	
	private ListElem listElem;
	private ListParams listParams;
	
	private TableRecord result;
	
	/**
	 * Leaves listElem, listParams and the request type unset.
	 */
	public UpdateWorklistObjectsMessage() {
	}

	public UpdateWorklistObjectsMessage(ListElem listElem, ListParams listParams) {
		super(HermesRequestType.UPDATEWORKLISTOBJECTS);
		this.listElem = listElem;
		this.listParams = listParams;
		
		this.setRegisterOnly(true);
	}
	
	public ListElem getListElem() {
		return listElem;
	}

	public ListParams getListParams() {
		return listParams;
	}
	
	public TableRecord getResult() {
		return result;
	}


	public void setResult(TableRecord rec) {
		result = rec;
	}





	@Override
	public String toString() {
		// Requires listElem to be non-null, or this throws NullPointerException.
		return super.toString() + "_{_" + listElem.toString() + "_}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds the superclass hash with Objects.hash of the two inputs using multiplier 31;
		// result is excluded so a stored message keeps its hash after setResult.
		result = prime * result + Objects.hash(listElem, listParams);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Checked after super.equals, so the superclass decides first on its own fields.
		if (!(obj instanceof UpdateWorklistObjectsMessage)) {
			return false;
		}
		UpdateWorklistObjectsMessage other = (UpdateWorklistObjectsMessage) obj;
		return Objects.equals(listElem, other.listElem) && Objects.equals(listParams, other.listParams);
	}
	
	

}
