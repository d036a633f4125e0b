/*
 * Parent that removes a CSRRule when that rule's delete button is clicked.
 */
package com.calretro.pacs.evo.client.forms.comrehensivesr;

public interface CSRContainer {
	void delete(CSRRule element);

}
