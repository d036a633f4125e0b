/*
 * Keeps the chosen message recipients in two lists, `targets` and `labels`, one entry each, and
 * shows the labels in an inner flow panel. The CSS `left` of that flow panel acts as a horizontal
 * scroll offset. Dragging and removal both keep it at zero or below.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.LayoutPanel;

import java.util.ArrayList;
import java.util.List;

public class TargetListPanel extends LayoutPanel
{
	private List<UserGroupName> targets = new ArrayList<UserGroupName>();
	private List<NameLabel> labels = new ArrayList<NameLabel>();
	private FlowPanel flow;
	private MessageTargetPanel parent;

	public List<UserGroupName> getTargets()
	{
		return targets;
	}

	/*
	 * Clears all UI elements and targets, returning the list to its default state.
	 */
	@Override
	public void clear()
	{
		flow.clear();
		flow.getElement().getStyle().setLeft(0, Style.Unit.PX);

		targets.clear();
		labels.clear();
	}

	/*
	 * Creates the FlowPanel container.
	 */
	public TargetListPanel(MessageTargetPanel parent)
	{
		this.parent = parent;
		flow = new FlowPanel();
		flow.setStyleName("Message-FlowPanel");
		add(flow);
	}

	/**
	 * Drops a target whose user was deleted. Unlike `removeTarget`, it does not notify the parent.
	 */
	void removeUserName(UserGroupName un)
	{
		Debug.console("user " + un.id + " deleted, need to remove from targets");
		if (!targets.contains(un))
			return;
		NameLabel nl = null;
		for (NameLabel l : labels)
		{
			if (l.getName().equals(un))
			{
				nl = l;
				break;
			}
		}
		if (nl == null)
		{
			Debug.console("didn't find user in labels");
			return;
		}
		targets.remove(nl.getName());
		labels.remove(nl);
		flow.remove(nl);
	}

	/**
	 * Ignores duplicates. It also drops any current target that the new one covers according to
	 * `isMember`, iterating over a copy so the list can be changed. The new chip is added last.
	 */
	public void addTarget(UserGroupName t)
	{
		if (targets.contains(t))
			return;
		targets.add(t);
		// targets already covered by the new one are dropped
		for (NameLabel l : new ArrayList<NameLabel>(labels))
		{
			if (t.isMember(l.getName()))
			{
				targets.remove(l.getName());
				labels.remove(l);
				flow.remove(l);
			}
		}
		NameLabel nl = new NameLabel(this, t);
		labels.add(nl);
		flow.add(nl);
	}

	/**
	 * When scrolled, the offset moves right by the removed chip's width, capped at 0. For example,
	 * a left of -50 with an 80 px chip gives 30, which is clamped to 0.
	 */
	public void removeTarget(NameLabel l)
	{
		//adjust left of flow
		String s = flow.getElement().getStyle().getLeft();
		// Strips the two-character unit, "px", before parsing.
		s = s.substring(0, s.length() - 2);
		int left = Integer.parseInt(s);
		if (left < 0)
		{
			left += l.getOffsetWidth();
			if (left > 0)
				left = 0;
			flow.getElement().getStyle().setLeft(left, Style.Unit.PX);
		}

		targets.remove(l.getName());
		labels.remove(l);
		flow.remove(l);
		parent.targetRemoved(l.getName());
	}

	/**
	 * Subtracts the drag delta from the offset and caps it at 0, so content cannot move right of
	 * its start. A left of -10 with x = 20 gives -30, while x = -30 gives 20, clamped to 0.
	 */
	public void dragX(int x)
	{
		//get flow left
		String s = flow.getElement().getStyle().getLeft();
		s = s.substring(0, s.length() - 2);
		int left = Integer.parseInt(s);

		left -= x;
		if (left > 0)
			left = 0;
		flow.getElement().getStyle().setLeft(left, Style.Unit.PX);
	}

	public void setEnabled(boolean b)
	{
		for (int i = 0; i < labels.size(); i++)
		{
			labels.get(i).setEnabled(b);
		}
	}
}
