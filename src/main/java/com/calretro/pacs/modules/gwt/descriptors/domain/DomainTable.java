/*
 * Looks up TableElem descriptors by table in the "table.colId" domain; getDomainElem returns null
 * when the domain is absent, is not a DomainTable, or has no entry for the table.
 */
package com.calretro.pacs.modules.gwt.descriptors.domain;

import com.calretro.pacs.modules.gwt.descriptors.domain.elements.TableElem;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;

public class DomainTable extends DomainType<TableElem> {
	private static final long serialVersionUID = 1L;

	public DomainTable() {
		super("table.colId");
	}

	@Override
	public DomainTable getFromDomain() {
		DomainType<?> dom = super.getFromDomain();
		return (dom instanceof DomainTable ? (DomainTable) dom : null);
	}

	public static TableElem getDomainElem(String table) {
		DomainTable dom = new DomainTable().getFromDomain();
		return (dom == null ? null : dom.getElem(table));
	}

}
