/*
 * HARDREFRESHTECHVIEW request naming a study by UID and key, along with the list element and
 * parameters it came from; the TechViewData answer is stored through setResult. Its fields match
 * RefreshTechViewMessage, but the base equals compares request types, so a hard and a plain
 * refresh for the same study never compare equal.
 */
package com.calretro.pacs.services.hermes.client.descriptors;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.techview.TechViewData;

import java.util.Objects;

public class HardRefreshTechViewMessage extends HermesMessage {
	
	private static final long serialVersionUID = 1L;
	private String m_studyUID;
	private ListElem m_listElem;
	private ListParams m_listParams;
	private String m_studyKey;
	private TechViewData result;

	/**
	 * Leaves the request type and every field null.
	 */
	public HardRefreshTechViewMessage() {
		
	}
	
	/**
	 * Keeps the list parameters by reference, where the work-list messages copy theirs.
	 */
	public HardRefreshTechViewMessage(String studyUID, ListElem listElem, ListParams listParams, String studyKey) {
		super(HermesRequestType.HARDREFRESHTECHVIEW);
		this.m_studyUID   = studyUID;
		this.m_listElem   = listElem;
		this.m_listParams = listParams;
		this.m_studyKey   = studyKey;
	}

	public String getStudyUID() {
		return m_studyUID;
	}

	public ListElem getListElem() {
		return m_listElem;
	}

	public ListParams getListParams() {
		return m_listParams;
	}

	public String getStudyKey() {
		return m_studyKey;
	}
	
	public void setResult(TechViewData res) {
		this.result = res;
	}
	
	public TechViewData getResult() {
		return result;
	}
	
	@Override
	public String toString() {
		return super.toString()+"_{_"+m_studyUID+"_}";
	}

	/**
	 * Result is left out, so an answered and an unanswered request for the same study, key,
	 * element and parameters are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(m_listElem, m_listParams, m_studyKey, m_studyUID);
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
		
		if (!(obj instanceof HardRefreshTechViewMessage)) {
			return false;
		}
		
		HardRefreshTechViewMessage other = (HardRefreshTechViewMessage) obj;
		
		return Objects.equals(m_listElem, other.m_listElem) && Objects.equals(m_listParams, other.m_listParams)
				&& Objects.equals(m_studyKey, other.m_studyKey) && Objects.equals(m_studyUID, other.m_studyUID);
	}
	
}
