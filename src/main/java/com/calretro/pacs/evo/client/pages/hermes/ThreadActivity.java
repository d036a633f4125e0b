package com.calretro.pacs.evo.client.pages.hermes;

import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;
import com.calretro.pacs.services.hermes.client.descriptors.HermesThreadState;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

/**
 * Column for one thread: the name comes first, followed by state boxes with the newest at the top.
 */
public class ThreadActivity extends FlowPanel
{
  private Label threadNameLabel;
  private HTML lastStateBox;

  private RunnerLegend legend;

  public ThreadActivity(String threadName, RunnerLegend legend)
  {
    this.legend = legend;
    threadNameLabel = new Label(threadName);

    this.setStyleName("Thread");
    threadNameLabel.setStyleName("Name");

    // add label
    this.add(threadNameLabel);

    // initialize a HTML element in which a thread state is displayed
    lastStateBox = new HTML();
  }

  public void setState(HermesThreadState state, HermesRequestType type, String description, long prevMs)
  {
    // Finishes the current box with the elapsed time first, then styles the new one.
    changeState(prevMs); // archive previous state box and add new one

    lastStateBox.setStyleName("State " + state.toString());
    if (!state.equals(HermesThreadState.IDLE))
      lastStateBox.getElement().getStyle().setBackgroundColor(legend.getColorForType(type));
    lastStateBox.setTitle(description);
  }

  private void changeState(long prevMs)
  {
    // use math max to prevent 1 element being invisible
    lastStateBox.setHeight(Math.max(prevMs / 10, 14) + "px");
    lastStateBox.setText(prevMs + "ms");

    lastStateBox = new HTML();
    lastStateBox.setHeight(0 + "px");

    // Index 1 places the box right after the name label at index 0.
    insert(lastStateBox, 1);

    //remove all items that exceed 300 widgets
    while (getWidgetCount() > 300)
    {
      remove(getWidgetCount() - 1);
    }
  }
}
