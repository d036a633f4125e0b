/*
 * Placeholder sub-presenter whose start always fails its callback with a Throwable and whose stop
 * does nothing.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class NullPresenter implements SubPresenter {
    @Override
    public void onStart(AsyncCallback<Void> cb) {
        cb.onFailure(new Throwable("NullPresenter called!"));
    }

    @Override
    public void onStop() {

    }
}
