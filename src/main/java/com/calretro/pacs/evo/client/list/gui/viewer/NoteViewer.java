/*
 * Lists a study's notes and, when allowed, lets the user add notes and admins delete them through
 * server calls. The constructor puts an optional new-note box at the top of the list panel, then
 * one widget per existing note. A map ties each note to its widget so the widget can be removed
 * later. Each successful add or delete updates both the panel and the shared notes list and
 * invokes the refresh callback supplied by the caller.
 */
package com.calretro.pacs.evo.client.list.gui.viewer;

import com.calretro.epvweb.client.CloseHandler;
import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextAreaWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.prior.Note;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteViewer extends ViewerBase {
	private LayoutPanel base;
	private Scroller scroller;
	private FlowPanel panel;
	
	private final App app;
	private final TextAreaWidget newMessageText;
	private final ImageButton newMessageSave;
	
	private String study;
	private final List<Note> notes;
	private final Map<Note, Widget> noteAndWidget = new HashMap<Note, Widget>();
	private Callback<Void, Throwable> priorDetailRefresh;
	
	public NoteViewer(String study, List<Note> notes, App app, boolean readOnly, Callback<Void, Throwable> callBack) {
		this.study = study;
		this.notes = notes;
		this.app = app;
		this.priorDetailRefresh = callBack;
		// Notes are editable only when the viewer is not read-only and the session holds the Note
		// right; this gates the new-note box and the delete buttons.
		this.notesCanBeModified = !readOnly && app.getSession().getRights().hasRight(PacsRight.Note);
		base = new LayoutPanel();
		scroller = new Scroller();
		scroller.addStyleName("notes");
		scroller.setWidget(panel = Builder.FlowPanel().styleName("list").build());
		newMessageText = new TextAreaWidget();
		newMessageText.addKeyUpHandler(new KeyUpHandler() {
			
			public void onKeyUp(KeyUpEvent event) {
				// The save button is enabled only while the text has non-whitespace content, e.g.
				// "  " keeps it disabled.
				boolean enabled = newMessageText.getValue().trim().length()>0;
				newMessageSave.setEnabled(enabled);
			}
		});
		
		newMessageSave = new ImageButton(ImageButtonType.SAVE, Messages.INSTANCE.PATIENTFOLDER_ADD_NOTE());
		newMessageSave.setEnabled(false);
		newMessageSave.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// On success the caller's refresh runs first, then the returned note is shown and
				// the input is cleared; a failure is passed to the notification manager and the
				// text is kept.
				RPC.GENERAL_SERVICE.addNote(study, newMessageText.getValue(), new AsyncCallback<Note>() {
					
					@Override
					public void onSuccess(Note result) {
						NoteViewer.this.priorDetailRefresh.onSuccess(null);
						addNote(result);
						newMessageText.setValue("");
						newMessageSave.setEnabled(false);
					}
					
					@Override
					public void onFailure(Throwable caught) {
						NotificationManager.exception(caught);
					}
				});
				
				
			}
		});
		
		FlowPanel fpAdd = Builder.FlowPanel().styleName("note new")
			.add(Builder.FlowPanel().styleName("header")
					.add(Builder.Label(Messages.INSTANCE.PATIENTFOLDER_ADD_NOTE()).build())
					.add(newMessageSave)
				.build())
			.add(newMessageText)
			.build();
		// When present, the new-note box is the panel's first child, which addNoteWidget relies on
		// when inserting at index 1.
		if (notesCanBeModified) {
			panel.add(fpAdd);
		}
		for (Note n : notes) {
			addExistingNote(n);
		}
		// The empty-list label appears only when the panel would otherwise hold nothing.
		if (notes.isEmpty() && ! notesCanBeModified) {
			panel.add(new Label(Messages.INSTANCE.PATIENTFOLDER_NO_NOTES()));
		}
		base.add(scroller);
		base.setStyleName("NoteViewer");
	}
	private boolean notesCanBeModified;
	
	/**
	 * Builds a note's header (date, user id, optional delete button) and its content, passed
	 * through SimpleHtmlSanitizer before being rendered as HTML, then records the widget in the
	 * map and places it.
	 */
	private void addNoteWidget(final Note note, boolean first) {
		FlowPanel fpHeader;
		FlowPanel fp = Builder.FlowPanel().styleName("note")
			.add(fpHeader = Builder.FlowPanel().styleName("header")
					.add(Builder.Label(note.getDate())
							.styleName("date")
						.build())
					.add(Builder.Label(note.getUserId())
							.styleName("name")
						.build())
					
				.build())	
			.add(Builder.HTML(SimpleHtmlSanitizer.sanitizeHtml(note.getContent()).asString())
					.styleName("content")
				.build())
			.build();
		
		// Delete needs both the modify permission and the admin right; on success the widget is
		// removed before the caller's refresh runs.
		if (notesCanBeModified && app.getSession().getRights().hasAdminRight()) {
			// add delete button
			
			fpHeader.add(Builder.ImageButton(ImageButtonType.DELETE, Messages.INSTANCE.PATIENTFOLDER_DELETE_NOTE())
					.clickHandler(new ClickHandler() {
						
						@Override
						public void onClick(ClickEvent event) {
							RPC.GENERAL_SERVICE.delNote(study, note.getId(), new AsyncCallback<Void>() {
								
								@Override
								public void onSuccess(Void result) {
									deleteNote(note);
									NoteViewer.this.priorDetailRefresh.onSuccess(null);
								}
								
								@Override
								public void onFailure(Throwable caught) {
									NotificationManager.exception(caught);
								}
							});
						}
					})
				.build());
		}
		noteAndWidget.put(note, fp);
		// Index 1 puts the note right after the new-note box; this path is used only for notes
		// added here, which is possible only when that box exists.
		if (first)
			panel.insert(fp, 1);
		else
			panel.add(fp);
		scroller.onResize();	
	}
	
	private void addExistingNote(Note note) {
		addNoteWidget(note, false);
	}
	
	/**
	 * Keeps the notes list in the same order as the panel by putting the new note at its front.
	 */
	private void addNote(Note note) {
		addNoteWidget(note, true);
		notes.add(0, note);
	}
	
	private void deleteNote(Note note) {
		// Closes the gap in note indexes: deleting index 1 from 0..3 turns 2 into 1 and 3 into 2.
		int index = note.getIndex(); 
		for (Note n : noteAndWidget.keySet()) {
			if (n.getIndex() > index) {
				n.decreaseIndex();
			}
		}
		Widget w = noteAndWidget.get(note);
		noteAndWidget.remove(note);
		panel.remove(w);
		notes.remove(note);
	}
	
	@Override
	public void onResize() {
	}

	@Override
	public void setCloseHandler(CloseHandler closeHandler) {
	}

	@Override
	public boolean isEditing() {
		// Reports editing while the new-note text area holds content, so an unsaved draft counts.
		return !newMessageText.isEmpty();
	}

	@Override
	public void setActual(int act) {
	}

	@Override
	public void setStudy(String study) {
		this.study = study;
	}

	@Override
	public String getStudy() {
		return this.study;
	}

	@Override
	public LayoutPanel getViewerPanel() {
		return this.base;
	}

	@Override
	public void loadFirst() {
		
	}

}
