/*
 * Fetches patient folders by study UID through a static, throttled request queue shared by all
 * callers. Normal requests are queued, and get() keeps at most three of them in flight, with each
 * completion starting the next. An immediate request bypasses the queue and pauses it until it
 * answers; on success it also drops queued requests for the same UID. Each successful fetch,
 * queued or immediate, registers a priors refresh with the priors box.
 */
package com.calretro.pacs.evo.client.list.gui.box.prelude;

import com.calretro.pacs.evo.client.Evo;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.GetPriorsCallback;
import com.calretro.pacs.modules.gwt.descriptors.prior.PatientFolder;
import com.calretro.pacs.services.hermes.client.descriptors.GetPriorsMessage;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class PatientFolderCollector {

	private static class QueueItem {
		public String syui;
		public AsyncCallback<PatientFolder> callback;
		public GetPriorsCallback getPriorsCallback;
		
		public QueueItem( String syui, GetPriorsCallback getPriorsCallback, AsyncCallback<PatientFolder> callback) {
			this.syui = syui;
			this.getPriorsCallback = getPriorsCallback;
			this.callback = callback;
		}
	}
	
	// number of free slots for concurrent queued requests
	public static int inProgress = 3;
	
	/**
	 * While true, get() starts no queued request; an immediate request sets it, and it is cleared
	 * when that request answers, whether it succeeds or fails.
	 */
	public static boolean immediateInProgress = false;
	
	/**
	 * Protocol and host of the current page, sent with every folder request and priors message.
	 */
	private static final String httpXhost = Window.Location.getProtocol() + "//" + Window.Location.getHost();

	public static Queue<PatientFolderCollector.QueueItem> workingQueue = new LinkedList<QueueItem>();

	public static void getPatientFolder(final String syui, boolean immediate, final GetPriorsCallback getPriorsCallback, final AsyncCallback<PatientFolder> callback ) {
		if(immediate) {
			immediateInProgress = true;
			RPC.LIST_SERVICE.getPatientFolder(syui, httpXhost, new AsyncCallback<PatientFolder>() {
				@Override
				public void onSuccess( PatientFolder folder) {
					immediateInProgress = false;

					Iterator<QueueItem> it = workingQueue.iterator();
					while(it.hasNext()) {
						QueueItem item = it.next();
						// Null-safe UID match; the removed items never have their callbacks
						// invoked.
						if(item.syui == null ? syui == null : item.syui.equals(syui)) {
							it.remove();
						}
					}

					callback.onSuccess(folder);
					
					registerHermesRefresh(syui, getPriorsCallback);

					get();
				}
	
				@Override
				public void onFailure(Throwable caught) {
					immediateInProgress = false;

					callback.onFailure(caught);

					get();
				}
			});
		} else {
			workingQueue.add(new QueueItem(syui, getPriorsCallback, callback));

			get();
		}
	}

	private static void registerHermesRefresh(final String syui, final GetPriorsCallback cb) {
		final GetPriorsMessage msg = new GetPriorsMessage(syui, httpXhost);
		Evo.app.getPirosBox().register(msg, cb);
	}

	/**
	 * Pumps the queue. It returns when no slot is free, an immediate request is pending, or the
	 * queue is empty. Otherwise it takes one slot for the request, returns the slot on completion,
	 * and calls itself again. Example: five queued calls start three RPCs, and each answer starts
	 * one of the remaining two.
	 */
	public static void get() {
		if(inProgress == 0 || immediateInProgress) {
			return;
		}
		final QueueItem item = workingQueue.poll();
		if(item == null) {
			return;
		}
		
		inProgress--;
		RPC.LIST_SERVICE.getPatientFolder(item.syui, httpXhost, new AsyncCallback<PatientFolder>() {
			@Override
			public void onSuccess( PatientFolder folder) {
				inProgress++;

				item.callback.onSuccess(folder);
				
				registerHermesRefresh(item.syui, item.getPriorsCallback);
				
				get();
			}

			@Override
			public void onFailure(Throwable caught) {
				inProgress++;

				item.callback.onFailure(caught);

				get();
			}
		});
	}
}
