package com.calretro.pacs.evo.client.pages.tasks;

import com.calretro.pacs.modules.gwt.descriptors.taskd.Job;
import com.calretro.pacs.modules.gwt.descriptors.taskd.TaskQueue;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A legend widget that displays all the task queues and the number 
 * tasks in each queue. Accepts value change handlers.
 * 
 */
public class QueueLegend extends FlowPanel implements
		HasValueChangeHandlers<List<TaskQueue>> {

	
	// UI elements that display the number of  tasks in each queue and superimpose the queue color
	private Map<TaskQueue, Label> totalBoxes = new HashMap<TaskQueue, Label>();

	/**
	 * Build a list with a box for each queue and color of the queue followed 
	 * by the queue name.
	 */
	public QueueLegend() {
		this.setStyleName("Legend");
		this.add(new Label(Messages.INSTANCE.TASKD_QUEUE_LEGEND()));
		
		// Create the line for each queue
		for (TaskQueue queue : TaskQueue.values()) {
			FlowPanel container = new FlowPanel();
			final Label box = new Label();
			// The style name combines the syle "Queue" and the queue name so that
			// color of the queue will be applied to this task
			box.setStyleName("Queue " + queue.toString());
			
			Label qName = new Label(queue.toString().toLowerCase());
			
			// Row style is label. Item is for the entire row style is QueueItem.
			qName.setStyleName("Label");
			container.setStyleName("QueueItem");
			
			// Add the color box and the queue name
			container.add(box);
			container.add(qName);
			
			// Save the box so we can update the total count when the job changes
			totalBoxes.put(queue, box);
			
			// Add the row to the legend
			this.add(container);

		}
	}

	public HandlerRegistration addValueChangeHandler(
			ValueChangeHandler<List<TaskQueue>> handler) {
		return this.addHandler(handler,
				ValueChangeEvent.getType());
	}
	
	
	/**
	 * A null totals leaves the boxes as they are. Each box shows the total count with the critical
	 * count in brackets, for example 12 (3).
	 */
	public void setTotalPerQueue(Job totals){
		if(totals == null)
			return;
		
		// Fill in the boxes with the number of each type of task
		for (TaskQueue queue : TaskQueue.values()) {
		
			Label currentBox = totalBoxes.get(queue);
			
			// Guards against a queue with no box, though the constructor creates one for every
			// queue.
			if (currentBox != null) {
				int currentTotal = totals.getTaskCountInQueue(queue);
				int currentCrit = totals.getCritTaskCountInQueue(queue);
				currentBox.setText(currentTotal + " (" + currentCrit + ")");
			}
		}
	}
	

}
