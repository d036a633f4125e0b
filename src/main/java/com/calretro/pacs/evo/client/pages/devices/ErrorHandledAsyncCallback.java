/*
 * Base callback for RPC calls that sends every failure to NotificationManager.exception, leaving
 * subclasses to implement only onSuccess.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class ErrorHandledAsyncCallback<T> implements AsyncCallback<T> {

    @Override
    public void onFailure(Throwable caught) {
        NotificationManager.exception(caught);
    }
}
