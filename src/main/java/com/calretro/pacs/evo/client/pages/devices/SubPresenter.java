/*
 * Lifecycle for device sub-pages: onStart reports completion or failure through its callback, and
 * onStop ends the sub-page.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface SubPresenter {
    interface LoadingFinishedCallback {
        void onFinished();
    }
    void onStart(AsyncCallback<Void> cb);
    void onStop();
}
