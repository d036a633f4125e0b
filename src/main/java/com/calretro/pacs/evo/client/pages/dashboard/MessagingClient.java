/*
 * Adapts the asynchronous messaging service to Callback objects. Each public method forwards its
 * arguments unchanged to the matching service call and wraps the caller's callback. The wrapper
 * passes success and failure through, and drops them when the callback is null, so callers can
 * ignore the result.
 */
package com.calretro.pacs.evo.client.pages.dashboard;

import com.calretro.pacs.evo.client.MessagingServiceAsync;
import com.calretro.pacs.modules.gwt.descriptors.messaging.MessagingData;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The dashboard's side of the messaging service: sends, fetches, deletes and marks messages,
 * handing each result to a callback that may be null.
 */
public class MessagingClient {

	private final MessagingServiceAsync service;

	public MessagingClient(MessagingServiceAsync service) {
		this.service = service;
	}

	public void send(UserMessage message, Callback<Integer, Throwable> callback) {
		service.send(message, wrap(callback));
	}

	public void fetchAllMessages(int expiration, int historyLength, Callback<MessagingData, Throwable> callback) {
		service.fetchAll(expiration, historyLength, wrap(callback));
	}

	/**
	 * The user name is passed straight through; which mailbox comes back is decided by the
	 * service.
	 */
	public void fetchAllMessagesAdmin(String user, int expiration, int historyLength,
			Callback<MessagingData, Throwable> callback) {
		service.fetchAllAdmin(user, expiration, historyLength, wrap(callback));
	}

	public void delete(String messageId, Callback<Void, Throwable> callback) {
		service.delete(messageId, wrap(callback));
	}

	public void markAsRead(String messageId, boolean read, Callback<Void, Throwable> callback) {
		service.markAsRead(messageId, read, wrap(callback));
	}

	/**
	 * Builds a new adapter per call, typed to that call's result. The null check runs at delivery
	 * time, in both branches.
	 */
	private static <T> AsyncCallback<T> wrap(final Callback<T, Throwable> callback) {
		return new AsyncCallback<T>() {
			@Override
			public void onSuccess(T result) {
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(Throwable caught) {
				if (callback != null) {
					callback.onFailure(caught);
				}
			}
		};
	}
}
