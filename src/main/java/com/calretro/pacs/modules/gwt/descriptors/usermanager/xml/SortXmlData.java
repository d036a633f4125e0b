package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

/**
 * Tartalmazza a rendezett lista adatait: melyik oszlop szerint rendezett, s melyik iranyban.<br/>
 *
 */
public class SortXmlData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Both fields stay null until set; no check limits what the direction string may hold, so
	 * readers must cope with null and unknown values.
	 */
	protected String colId;
	protected String direction;
	
	/**
	 * LEIRAS: Visszaadja a rendezett oszlop egyedi azonositojat<br/>
	 * FELADAT: Inicializallas, adattarolas<br/>
	 * ERTEKEK: Null, String ertek<br/>
	 * @return {@link String} a rendezett oszlop egyedi azonositoja
	 */
	public String getColId() {
		// Returns the stored reference as is, possibly null; no default column is supplied.
		return colId;
	}
	
	/**
	 * LEIRAS: Beallitja a rendezett oszlop egyedi azonositojat<br/>
	 * FELADAT: Inicializallas, adattarolas<br/>
	 * ERTEKEK: Null, String ertek<br/>
	 * @param colId A rendezett oszlop egyedi azonositoja
	 */
	public void setColId(String colId) {
		this.colId = colId;
	}
	
	/**
	 * LEIRAS: Visszaadja a rendezes iranyat. <br/>
	 * FELADAT: Inicializalast segiti elo<br/>
	 * ERTEKEK: Null, String ertek<br/>
	 * @return Az oszlop szerinti rendezes iranya
	 */
	public String getDirection() {
		return direction;
	}
	
	/**
	 * LEIRAS: Beallitja a rendezes iranyat. <br/>
	 * FELADAT: Inicializalast segiti elo<br/>
	 * ERTEKEK: Null, String ertek<br/>
	 * @param direction Az oszlop szerinti rendezes iranya
	 */
	public void setDirection(String direction) {
		// Any string is accepted here, including null; the value is not validated against a fixed
		// set of directions.
		this.direction = direction;
	}
}
