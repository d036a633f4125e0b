/*
 * Asynchronous twin of getXml, delivering its String through an AsyncCallback.
 */
package com.calretro.epvweb.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface EPVHangingServiceAsync {
  public void getXml(AsyncCallback<String> callback);
}
