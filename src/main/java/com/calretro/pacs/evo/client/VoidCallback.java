/*
 * AsyncCallback for Void results that ignores both success and failure.
 */
package com.calretro.pacs.evo.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class VoidCallback implements AsyncCallback<Void>{

	@Override
	public void onFailure(Throwable caught) {
		
	}

	@Override
	public void onSuccess(Void result) {
		
	}



}
