/*
 * Shows one message thread as a clickable header in the messages dashlet and keeps a panel for
 * each of its messages. The header's right block holds the member line and the last-modified date,
 * and the floated left block holds the hide icon. The constructor builds the header, then the
 * message panels, then applies the new-message style. All of this reads the shared thread, the
 * viewing user `me`, and the parent's `viewMode`. `getMsgs` also creates the hide icon. Clicking
 * that icon deletes the thread up to its last message ID on the server, then drops those message
 * panels locally.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.messages;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletMessagesContent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserGroupName;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsg;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMsgThread;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE2;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.List;

public class MessageThreadPanel extends FlowPanel
{
	/**
	 * Owning dashlet. It receives header clicks, header-count updates and thread removal, and its
	 * `viewMode` flag turns off the animation and the hide icon.
	 */
	DashletMessagesContent parent;
	private UserMsgThread thread;
	private CssImage important_icon, hide_icon;
	private final App app;

	private UserGroupName me;
	private Label cntLabel;
	private FlowPanel leftP;
	private FlowPanel rightP;
	private String members;
	private Label upperline;
	private HandlerRegistration handler;
	private List<MessageMsgPanel> msgs;

	/**
	 * Marks the member whose id matches as deleted and rebuilds the header, so the name gains the
	 * deleted suffix. The match uses `equals` against a probe name built from the id.
	 */
	public void deletedMember(String id)
	{
		UserGroupName temp = new UserGroupName(id, "");
		for (UserGroupName un : thread.getMembers())
		{
			if (un.equals(temp))
			{
				un.deleted = true;
				makeContents(thread);
				break;
			}
		}
		// ids starting with '#' are groups, which have no messages of their own
		if (!id.startsWith("#"))
			for (MessageMsgPanel mp : msgs)
			{
				mp.deletedUser(id);
			}
	}

	/**
	 * Detaches the hide icon. `getMsgs` attaches it only for a thread ID other than -1000 outside
	 * view mode, so those cases are skipped here.
	 */
	public void close()
	{
		if (thread.getThreadID() != -1000 && !parent.viewMode && hide_icon != null)
			leftP.remove(hide_icon);
	}

	/**
	 * Returns -1 when no thread is set.
	 */
	public int ThreadID()
	{
		if (thread == null)
			return -1;
		return thread.getThreadID();
	}

	public UserMsgThread Thread()
	{
		return thread;
	}
	public MessageThreadPanel(UserMsgThread thread, DashletMessagesContent parent, UserGroupName me, App app)
	{
		this.parent = parent;
		this.thread = thread;
		this.me = me;
		this.app = app;
		makeContents(thread);
		makeMsgPanels(thread);
		mark();
	}

	/**
	 * Trims the thread and then this list from the front, so at most `hl` panels remain. For
	 * example, 5 panels with `hl` = 3 drops index 0 twice.
	 */
	public void applyHistoryLength(int hl)
	{
		thread.applyHistoryLength(hl);
		while (msgs.size() > hl)
		{
			msgs.remove(0);
		}
	}

	/**
	 * Passes -1 to the parent's header caption once the thread has no new important message left
	 * for `me`.
	 */
	public void importantClicked()
	{
		if (!thread.isNewImportant(me))
		{
			parent.updateHeaderCaption(-1);
		}
	}

	/**
	 * Both blocks are detached and re-added as right then left, restoring the order that
	 * `mark(true)` may have changed. The animation style is set only for new messages outside view
	 * mode.
	 */
	public void mark()
	{
		removeStyleName("animation");
		remove(rightP);
		remove(leftP);
		if (thread.isNew(me) && !parent.viewMode)
		{
			Debug.console("threadPanel has new");
			addStyleName("animation");
		}
		if (thread.isNewImportant(me))
		{
			Debug.console("threadPanel has newImportant");
		}
		add(rightP);
		add(leftP);
	}

	/**
	 * `add` on a block that is already a child moves it to the end. With `important` set, the left
	 * block therefore ends up ahead of the right block.
	 */
	public void mark(boolean important)
	{
		addStyleName("animation");
		if (important)
		{
			remove(rightP);
			add(leftP);
			add(rightP);
		}

	}

	public void demark()
	{
		removeStyleName("animation");
	}

	/**
	 * Refreshes the date and member line in place instead of rebuilding the header. It then
	 * replaces the message panel list with a new one.
	 */
	public void updateMsgCount()
	{
		EPTypeSharedDATE2 dateType = (EPTypeSharedDATE2) DomainColId.getDomainElem("DATE").getSharedType();
		String text = dateType.displayText(dateType.getInputString(thread.getLastModified()));
		cntLabel.setText(Messages.INSTANCE.MESSAGING_LAST_MODIFIED() + ": " + text);

		// `members` is stored without the count, so the count is never appended twice. With 2 new
		// messages the line reads "members(2)".
		String tmp = members;
		int ncount = thread.getNewCount(me);
		if (ncount != 0)
			tmp += "(" + ncount + ")";
		upperline.setText(tmp);

		makeMsgPanels(thread);
	}

	/**
	 * Rebuilds the whole header. The member line lists every member except `me`, comma-separated,
	 * with a deleted-user or deleted-group suffix where needed. A null or empty member list shows
	 * the broadcast caption instead.
	 */
	private void makeContents(UserMsgThread thread)
	{
		clear();
		setStyleName("Message-ThreadElement");

		rightP = new FlowPanel();
		rightP.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
		leftP = new FlowPanel();
		leftP.getElement().getStyle().setDisplay(Style.Display.INLINE_BLOCK);
		leftP.getElement().getStyle().setPaddingRight(10, Style.Unit.PX);
		leftP.getElement().getStyle().setFloat(Style.Float.RIGHT);

		String tmp = "";
		List<UserGroupName> names = thread.getMembers();
		if(names!=null && names.size()!=0)
		{
			String uid = me.id;
			tmp = "";
			for(int i=0; i<names.size(); i++)
			{
				if (names.get(i).id.equals(uid))
					continue;

				tmp += names.get(i);
				if (names.get(i).deleted)
				{
					if (names.get(i).isGroup())
						tmp += " (" + Messages.INSTANCE.MESSAGING_DELETED_GROUP() + ")";
					else
						tmp += " (" + Messages.INSTANCE.MESSAGING_DELETED_USER() + ")";
				}

				tmp += ", ";
			}
			// drop the trailing separator
			if (tmp.length() >= 2)
				tmp = tmp.substring(0, tmp.length() - 2);
		}
		else
			tmp = Messages.INSTANCE.MESSAGING_SYS_BROADCAST();
		members = tmp;

		int ncount = thread.getNewCount(me);
		if (ncount != 0)
			tmp += "(" + ncount + ")";
		upperline = new Label(tmp);
		upperline.setStyleName("thread-header-upper");
		rightP.add(upperline);

		EPTypeSharedDATE2 dateType = (EPTypeSharedDATE2) DomainColId.getDomainElem("DATE").getSharedType();
		String text = dateType.displayText(dateType.getInputString(thread.getLastModified()));
		cntLabel = new Label(Messages.INSTANCE.MESSAGING_LAST_MODIFIED() + ": " + text);
		cntLabel.setStyleName("thread-header-lower");
		rightP.add(cntLabel);

		// `deletedMember` can call this method again. Removing the old registration keeps a single
		// click from calling `threadClicked` more than once.
		if (handler != null)
			handler.removeHandler();
		handler = addDomHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				parent.threadClicked(MessageThreadPanel.this, false);
			}
		}, ClickEvent.getType());

		add(rightP);
		add(leftP);
	}

	/**
	 * Creates one panel per thread message, each cast to `UserMsg` and given the parent's view
	 * mode.
	 */
	private void makeMsgPanels(UserMsgThread thread)
	{
		msgs = new ArrayList<MessageMsgPanel>();
		for (int i = 0; i < thread.getMessages().size(); i++)
		{
			msgs.add(new MessageMsgPanel((UserMsg) thread.getMessages().get(i), this, me, app, parent.viewMode));
		}
	}

	/**
	 * Removes panels from the front while their message ID is at most `mid`, so the list is taken
	 * as ascending by ID. With IDs 4, 7, 9 and `mid` 9, all three are removed and the parent
	 * removes the thread.
	 */
	private void hideMsgs(int mid)
	{
		while (msgs.get(0).msg.getMessageID() <= mid)
		{
			msgs.get(0).removeFromParent();
			msgs.remove(0);
			if (msgs.isEmpty())
			{
				parent.removeThread(this);
				return;
			}
		}
	}

	/**
	 * Besides returning the panels, this creates the hide icon once per panel. It shows the icon
	 * when the thread has no new important message and is not -1000, and adds it only outside view
	 * mode.
	 */
	public List<MessageMsgPanel> getMsgs()
	{
		if (!thread.isNewImportant(me) && thread.getThreadID() != -1000)
		{
			if (hide_icon == null)
			{
				hide_icon = new CssImage("HideThread");
				hide_icon.addStyleName("Icon");
				hide_icon.setTitle(Messages.INSTANCE.MESSAGING_HIDE_THREAD());
				hide_icon.addClickHandler(new ClickHandler()
				{
					@Override
					public void onClick(ClickEvent event)
					{
						// Stops the click from also reaching the panel's own handler, which would
						// open the thread.
						event.stopPropagation();
						// The last ID is taken before the call, so only messages up to it are
						// hidden on success.
						final int mid = thread.getLastID();
						RPC.MESSAGING_SERVICE.deleteThread(me.id, thread.getThreadID(), mid, new AsyncCallback<Void>()
						{

							@Override
							public void onFailure(Throwable caught)
							{

							}

							@Override
							public void onSuccess(Void result)
							{
								hideMsgs(mid);
							}
						});
					}
				});
			}
			if (!parent.viewMode)
			{
				leftP.add(hide_icon);
			}
		}
		return msgs;
	}


}
