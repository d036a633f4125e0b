/*
 * Renders one user message as a dashlet row and keeps the parent DashletWindow's unread counter in
 * step with it. The row shows an icon, sender, delete and read-toggle buttons, a time stamp and
 * the body. Building the row adds 1 to that counter for an unread message. Delete subtracts 1 if
 * the message was unread, and each read toggle moves the counter by one in the matching direction.
 * Server calls go through a MessagingClient built from the async service. The row starts at 0 px
 * height, grows by animation when attached, and on delete shrinks to 0 before removing itself.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.MessagingServiceAsync;
import com.calretro.pacs.evo.client.pages.dashboard.MessagingClient;
import com.calretro.pacs.modules.gwt.animator.client.AnimationCallback;
import com.calretro.pacs.modules.gwt.animator.client.Animator;
import com.calretro.pacs.modules.gwt.descriptors.messaging.UserMessage;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class MessageLinePanel extends FlowPanel {

	/**
	 * DateTimeFormat pattern: abbreviated weekday and month, two-digit day, 24-hour time with
	 * seconds, and a four-digit year.
	 */
	public final static String MESSAGES_DATE_FORMAT = "EEE MMM dd HH:mm:ss yyyy";

	private UserMessage message;

	private final MessagingClient messaging;

	private FlowPanel top;
	private CssImage icon;
	private Label subject;
	private Label sender;
	private Label body;
	private Label stamp;

	private DashletWindow parentWindow;

	public MessageLinePanel(final MessagingServiceAsync messagingServiceAsync,
			String userId, UserMessage message,
			DashletWindow parentWindow) {

		this.message = message;
		this.parentWindow = parentWindow;

		messaging = new MessagingClient (messagingServiceAsync);

		// The four known icons map to named CssImage styles; any other value gets an unnamed
		// CssImage.
		switch (message.getIcon()) {
			case ERROR: {
				this.icon = new CssImage("Error");
				break;
			}
			case WARNING: {
				this.icon = new CssImage("Warning");
				break;
			}
			case QUESTION: {
				this.icon = new CssImage("Question");
				break;
			}
			case INFORMATION: {
				this.icon = new CssImage("Information");
				break;
			}
			default:
				this.icon = new CssImage();
				break;
		}

		this.subject = new Label(((message.getSubject() != null) ? message.getSubject() : "(no subject)"));
		// The sender falls back to the sender ID when the full name is null or empty; a null
		// subject or body falls back to placeholder or empty text.
		this.sender = new Label((message.getSenderFullName() != null && !message.getSenderFullName().isEmpty()) ? message.getSenderFullName() : message.getSenderID());

		this.body = new Label(((message.getBody() != null) ? message.getBody() : ""));

		DateTimeFormat dtf = DateTimeFormat.getFormat(MESSAGES_DATE_FORMAT);
		// A null stamp shows a dashed placeholder instead of a formatted date.
		this.stamp = new Label(((message.getStamp() != null) ? dtf.format(message.getStamp()) : "----.--.-- --:--"));

		this.top = new FlowPanel();

		final ImageButton deleteButton = new ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE());
		deleteButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The server call gets a null callback, so the counter change and removal
				// animation run at once, whatever the server returns.
				messaging.delete(
						message.getMessageID(),
						null
						);
				// Only unread messages lower the counter on delete, since only they were counted
				// when the row was built.
				parentWindow.setCounter(parentWindow.getCounter() - ((message.isRead())?0:1));
				Animator.animateHeight(MessageLinePanel.this, 0, false, new AnimationCallback() {
					public void onBeforeAnimation() {
					}
					public void onAnimationCompleted() {
						MessageLinePanel.this.removeFromParent();
					}
				});
			}
		});

		final ImageButton readButton = new ImageButton(ImageButtonType.READ, "Change read status");
		readButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The local flag is flipped first, so markAsRead sends the new state and the
				// counter uses it: becoming read subtracts 1, becoming unread adds 1.
				message.setRead(!message.isRead());
				messaging.markAsRead(
						message.getMessageID(),
						message.isRead(),
						null
						);
				parentWindow.setCounter(parentWindow.getCounter() + ((message.isRead())?-1:1));
				// The Unread class is toggled from the current style name rather than the flag; it
				// stays in step because the constructor set it from the same flag and both flip
				// together.
				if (getStyleName().contains("Unread"))
					removeStyleName("Unread");
				else
					addStyleName("Unread");
			}
		});


		// For example, an unread message with Icon.NONE from a different sender gets
		// "DashletMessageLine Unread NoIcon".
		this.setStyleName("DashletMessageLine" +
				((userId == message.getSenderID()) ? " Sent" : "") +
				((message.isRead()) ? "" : " Unread") +
				((message.getIcon() == UserMessage.Icon.NONE) ? " NoIcon" : "")
				);

		this.top.setStyleName("TopContainer");

		this.icon.addStyleName("Icon");
		this.subject.setStyleName("Subject");
		this.sender.setStyleName("Sender");
		this.body.setStyleName("Body");
		this.stamp.setStyleName("Stamp");

		top.add(icon);
		top.add(sender);
		top.add(deleteButton);
		top.add(readButton);
		top.add(stamp);

		this.add(top);
		this.add(body);

		// Starts collapsed; the attach handler then animates the height open through
		// Animator.animateHeight.
		this.setHeight("0px");

		this.addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				if (event.isAttached()) {
					Animator.animateHeight(MessageLinePanel.this, 0+10, true, null);
				}
			}
		});

		// Counted last, after the row is fully built; unread messages add 1 and read ones add 0.
		parentWindow.setCounter(parentWindow.getCounter() + ((message.isRead())?0:1));
	}
}
