/*
 * Builds a color legend with one colored box and label per HermesRequestType, assigning colors
 * from DistinguishableColors in enum order and wrapping around when they run out. colorMap serves
 * thread rows through getColorForType, and widgetMap lets setAverages rewrite each label with its
 * average time.
 */
package com.calretro.pacs.evo.client.pages.hermes;

import com.calretro.pacs.modules.gwt.nyui.client.DistinguishableColors;
import com.calretro.pacs.services.hermes.client.descriptors.HermesRequestType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Map;

public class RunnerLegend extends FlowPanel
{
  Map<HermesRequestType, String> colorMap = new HashMap<>();
  Map<HermesRequestType, Widget> widgetMap = new HashMap<>();

  public RunnerLegend()
  {
    setStyleName("Legend");

    int i = 0;
    for (HermesRequestType runner : HermesRequestType.values())
    {
      // The return ends the constructor, so SHUTDOWN and every type declared after it get no
      // entry, and getColorForType returns null for them.
      if (runner.equals(HermesRequestType.SHUTDOWN))
        return;

      final FlowPanel container = new FlowPanel();
      final FlowPanel box = new FlowPanel();
      box.setStyleName("Queue");
      // The modulo wraps the index: with 10 colors, the 11th type reuses the first color.
      final String bgColor = (String) DistinguishableColors.colorList.get(i++ % DistinguishableColors.colorList.size());
      colorMap.put(runner, bgColor);
      box.getElement().getStyle().setBackgroundColor(bgColor);

      final Label label = new Label(runner.toString().toLowerCase());
      label.setStyleName("Label");

      container.setStyleName("QueueItem");
      container.add(box);
      container.add(label);

      widgetMap.put(runner, container);
      add(container);
    }
  }

  public String getColorForType(HermesRequestType type)
  {
    return colorMap.get(type);
  }

  public void setAverages(Map<HermesRequestType, Long> avgs)
  {
    if (avgs != null)
    {
      Widget w;
      for (Map.Entry<HermesRequestType, Long> entry : avgs.entrySet())
      {
        // Types with no legend entry, such as SHUTDOWN, are skipped.
        if ((w = widgetMap.get(entry.getKey())) != null)
        {
          // Index 1 is the label because each container holds the box at 0 and the label at 1;
          // changing that order in the constructor breaks this cast.
          final Label label = (Label) ((FlowPanel) w).getWidget(1);
          // A type with an average of 120 shows its lowercase name followed by "(120ms)".
          label.setText(entry.getKey().toString().toLowerCase() + " (" + entry.getValue() + "ms)");
        }
      }
    }
  }
}
