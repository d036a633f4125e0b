/*
 * Wraps the "dataType" domain of DataTypeElem entries keyed by column id: getDomain resolves it,
 * and getOrigType reads an element's original type.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.DataTypeElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;

public class DomainDataType extends DomainType<DataTypeElem> {
	private static final long serialVersionUID = 1L;

	public DomainDataType() {
		super("dataType");
	}

	@Override
	public DomainDataType getFromDomain() {
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainDataType ? (DomainDataType) super.getFromDomain() : null);
	}

	/**
	 * Returns null when no element is stored under the column id.
	 */
	public String getOrigType(String colid) {
		DataTypeElem elem = this.getElem(colid);
		return (elem == null ? null : elem.getOrigType());
	}
	
	public static DomainDataType getDomain() {
		return new DomainDataType().getFromDomain();
	}

}
