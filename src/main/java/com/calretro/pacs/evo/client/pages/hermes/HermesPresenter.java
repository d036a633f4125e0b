/*
 * Defines the presenter contract: start receives the container to fill and the event bus, and
 * HermesDisplay is the view type the presenter shows.
 */
package com.calretro.pacs.evo.client.pages.hermes;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface HermesPresenter
{
  public void start(AcceptsOneWidget container, EventBus eventBus);

  /**
   * Adds no methods, so any IsWidget implementor, such as HermesView, qualifies.
   */
  interface HermesDisplay extends IsWidget
  {
  }
}
