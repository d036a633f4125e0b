/*
 * Implements a devices-page sub-presenter that does no work of its own: onStart completes at once
 * and onStop is empty. The place argument is not kept, and the Display interface has no methods.
 */
package com.calretro.pacs.evo.client.pages.devices.dotcom;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.DevicesPlace;
import com.calretro.pacs.evo.client.pages.devices.SubPresenter;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class DotcomPresenter implements SubPresenter{

  public interface Display {
  }
  
  private final Display view;
  private final App app;
  
  public DotcomPresenter(final DevicesPlace place, final Display view, final App app) {
    this.view = view;
    this.app  = app;
  }
  
  @Override
  public void onStart(final AsyncCallback<Void> cb) {
    // Completing the callback at once lets the caller carry on without waiting for any loading.
    cb.onSuccess(null);
  }
  
  @Override
  public void onStop() {
    //nothing to be done here
  }
  
  
}
