/*
 * Renders an object as a two-column form of field names and values for a given list of column ids,
 * shown either as read-only labels or as per-type edit widgets. The converter turns the object
 * into a column-id map during construction. getResult turns the collected values back into an
 * object through the same converter. The types remembered per column are what supply those values
 * later.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.forms.builder.FormsBuilder;
import com.calretro.pacs.modules.gwt.colidmapper.ColidMappedObject;
import com.calretro.pacs.modules.gwt.colidmapper.ObjectConverter;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ColIdElem;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.GridBuilder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataWidget <T, C extends ObjectConverter<T>> extends Composite {
	public enum Mode {
		VIEW, EDIT
	}
	private FlowPanel base;
	/**
	 * Keyed by column id, so a column listed twice gets two grid rows but only one entry here, and
	 * so only one value in the result.
	 */
	private Map<String, EPType> typeMap = new HashMap<>();
	protected C converter;
	public DataWidget(List<String> colidList, Mode mode, 
			T object,
			C converter
			) {
		base = new FlowPanel();
		this.converter = converter;
		ColidMappedObject cmo = converter.toColid(object);
		GridBuilder builder = Builder.Grid(2);
		for (String colid : colidList) {
			ColIdElem elem = DomainColId.getDomainElem(colid);
			EPType epType = EPType.getTypeFor(colid);
			Widget widget = mode.equals(Mode.VIEW) ? Builder.Label(cmo.get(colid)).build() : epType.getEditWidget(cmo.get(colid));
			typeMap.put(colid, epType);
			
			builder.row(Builder.Label(elem.getFieldName()).build(), widget);
		}
		
		base.add(
				FormsBuilder.Form()
				.setCaption(mode.equals(Mode.VIEW) ? "Details" : "Edit details")
				.add(FormsBuilder.FormGroup()
						.add(builder.build())
						.build()
						).build());
		
		
		
		
		initWidget(base);

	}

	
	public T getResult() {
		ColidMappedObject cmo = getColidMappedObject();
		return converter.unColid(cmo);
	}
	
	/**
	 * Builds a fresh map by asking each remembered type for its current edit value. It iterates in
	 * hash-map order, not in the order of the column list.
	 */
	public ColidMappedObject getColidMappedObject() {
		ColidMappedObject cmo = new ColidMappedObject();
		
		for (String colid : typeMap.keySet()) {
			EPType epType = typeMap.get(colid);
			String value = epType.getEditValue();
			cmo.put(colid, value);
		}

		return cmo;
	}
	
}
