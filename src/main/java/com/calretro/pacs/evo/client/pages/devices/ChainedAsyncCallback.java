/*
 * Adapts a typed callback into a Void one: the result is dropped, success and failure are
 * forwarded, and a null inner callback turns both into no-ops.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.google.gwt.user.client.rpc.AsyncCallback;

public class ChainedAsyncCallback<T> implements AsyncCallback<T> {
    protected final AsyncCallback<Void> otherCallback;
    public ChainedAsyncCallback(final AsyncCallback<Void> otherCallback) {
        this.otherCallback = otherCallback;
    }
    @Override
    public void onSuccess (final T obj ) {
        if(null != otherCallback) {
            otherCallback.onSuccess(null);
        }
    }
    @Override
    public void onFailure (final Throwable error ) {
        if(null != otherCallback) {
            otherCallback.onFailure(error);
        }
    }
}
