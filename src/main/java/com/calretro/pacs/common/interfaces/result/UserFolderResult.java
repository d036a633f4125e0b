/*
 * Result subtype whose only added declaration restates getIDFields from Result.
 */
package com.calretro.pacs.common.interfaces.result;

public interface UserFolderResult extends Result {

	@Override
	public String[] getIDFields();

}
