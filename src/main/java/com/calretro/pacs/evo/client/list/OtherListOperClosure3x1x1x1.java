package com.calretro.pacs.evo.client.list;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Result handler of the rename request, which asks to overwrite a list of the same name.
 */
abstract class OtherListOperClosure3x1x1x1 implements AsyncCallback<String> {

	final OtherListOperClosure3x1x1 rename;

	OtherListOperClosure3x1x1x1(OtherListOperClosure3x1x1 rename) {
		this.rename = rename;
	}
}
