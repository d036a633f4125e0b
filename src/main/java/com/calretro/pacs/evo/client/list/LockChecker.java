package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.eptypes.EPTypewlac;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockDescriptor;
import com.calretro.pacs.modules.gwt.descriptors.akac.LockState;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ErrorBubblePopup;
import com.calretro.pacs.modules.gwt.session.ClientSession;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Checks study locks and calls onNoLock() when no lock is held,
 * or after a lock was broken on user confirmation
 */
public abstract class LockChecker implements AsyncCallback<Map<String,LockState>>
{
	/**
	 * Used as the anchor for the confirmation and error popups.
	 */
	Widget source;
	ClientSession session;
	
	public LockChecker(ClientSession session, Widget source)
	{
		this.session = session;
		this.source = source;
	}

	@Override
	public void onFailure(Throwable caught)
	{
		NotificationManager.exception(caught);
	}

	@Override
	public void onSuccess(Map<String, LockState> result)
	{
		// An empty result counts as unlocked and goes straight to onNoLock.
		if (!result.isEmpty())
		{
			String lockerName = null;
			String lockerID = null;
			String lockAge = null;
			String study = null;
		
			// Only the first locked entry found is handled, whether locked by you or by someone
			// else. Iteration order depends on the map the service returns, so when several
			// studies are locked, which one gets reported is not fixed.
			for (Map.Entry<String, LockState> entry : result.entrySet())
			{			
				// The entry is skipped only if it is null itself. A null LockState value still
				// throws in getState.
				if (entry == null)
				{	
					continue;
				}
				if (LockState.State.LOCKED_BY_YOU.equals(entry.getValue().getState()))
				{
					study = entry.getKey();
					lockerName = Messages.INSTANCE.YOU();
					lockerID = entry.getValue().getLockerID();
					lockAge = entry.getValue().getLockAge();
					break;
				}
				else if (LockState.State.LOCKED_BY_OTHER.equals(entry.getValue().getState()))
				{
					study = entry.getKey();
					lockerName = EPTypewlac.getLockerName(entry.getValue());
					lockerID = entry.getValue().getLockerID();
					lockAge = entry.getValue().getLockAge();
					break;
				}
			}
			// The study is copied into a final local so the anonymous click handler can capture
			// it.
			final String sstudy = study;
			
			// lockerName stays null only when no entry was locked by you or by another user.
			if (lockerName == null)
			{
				onNoLock();
				return;
			}
			
			
			// The locker's display name is passed in, which for your own lock is the localized
			// YOU() text.
			if (LockDescriptor.canBreakLock(session.getRights(), lockerName))
			{
				ConfirmationBubblePopup cbp = new ConfirmationBubblePopup(Messages.INSTANCE.LOCK_BREAK_CONFIRM(lockerName, lockAge), source);
				
				cbp.start(source.getElement(), new ClickHandler()
				{	
					@Override
					public void onClick(ClickEvent event)
					{
						// The lock is broken only after the user confirms. onNoLock runs only if
						// the break call succeeds; if the user declines, nothing is called at all.
						RPC.LIST_SERVICE.breakStudyLock(sstudy, true, new AsyncCallback<String>()
						{
							
							@Override
							public void onSuccess(String result)
							{
								onNoLock();
							}
							
							@Override
							public void onFailure(Throwable caught)
							{
								ErrorBubblePopup popup = new ErrorBubblePopup("Breaking the lock has failed");
								popup.showRelativeToElement(source.getElement());
							}
						});
						
						
					}
				});
			}
			else
			{
				ErrorBubblePopup popup = new ErrorBubblePopup(Messages.INSTANCE.LOCKED_BY_NAME(lockerName));
				popup.showRelativeToElement(source.getElement());
			}
		}
		else
		{
			onNoLock();
		}
		
	}
	
	/**
	 * Check for locks. The entire study list must be without lock to
	 * call onNoLock() directly. For the first lock found, the user is asked
	 * to confirm breaking it if the current user may break it, otherwise
	 * the lock owner is shown
	 * @param studyList List of studies to check
	 */
	public void checkLock(List<String> studyList)
	{
		// This object is itself the callback, so onSuccess or onFailure runs asynchronously once
		// the service replies.
		RPC.LIST_SERVICE.getLockStates(studyList, this);
	}
	
	/** Check lock.  Convenience method wrapping List<String> with a single list entry
	 * @param study Study to check
	 * @see checkLock(List<String> studyList)
	 */
	public void checkLock(String study)
	{
		List<String> studyList = new LinkedList<String>();
		studyList.add(study);
		checkLock(studyList);
	}
	
	
	
	
	/**
	 * Called if no lock has been detected, will see if the result is empty OR has no locks.
	 * If a lock has been broken, the function is called after the lock has been broken
	 * and the method caller must handle the results (like if no lock existed)
	 */
	public abstract void onNoLock();

}
