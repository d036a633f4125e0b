/*
 * Wraps one dashlet's editor panel inside the dashboard settings tree and keeps a dirty flag for
 * it. Edits reported by the editor, and remote calls forwarded from a group header, update the
 * DashletBase and then call Changed, which marks both the enclosing dashlet header and this
 * object. save asks the editor to save only when something changed. The parent widget is cast to a
 * header type in Changed, clickReset and the caption update, so this panel must already sit inside
 * a DashboardSettingsHeaderDashlet before any of them run.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.EditorPanel;
import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;

public class DashboardSettingsContent extends FlowPanel {
	boolean changed = false;
	private DashletBase base;
	private App app;
	private boolean captionChange = false;
	private EditorPanel editor;

	public DashboardSettingsContent( App app, DashletBase base, EditorPanel editor ) {
		this.app = app;
		this.base = base;
		this.editor = editor;
		editor.setModifiedHandler( new ModifiedHandler() {
			@Override public void onModified( ModifiedEvent event ) {
				Changed();
			}
		} );
		makeContent();
	}

	private void makeContent() {
		editor.getElement().getStyle().setMarginRight( 15, Style.Unit.PX );
		add( editor );
	}

	private void clickReset() {
		((DashboardSettingsHeader)getParent()).clickReset();
	}

	void resetSizeAndPosition() {
		base.setPosition( DashletDefaultSettings.getDefaultBase( base ).getPosition() );
		base.setSize( DashletDefaultSettings.getDefaultBase( base ).getSize() );
		// The editor takes the size reduced by one on each axis, so a default size of (2,1) is
		// passed as 1 and 0.
		editor.setDashletSize( (int)base.getSize().getX() - 1, (int)base.getSize().getY() - 1 );
		Changed();
		// Runs after the local reset so the parent header can push the same reset to the sibling
		// dashlets of a group.
		clickReset();
	}

	void setPage( int p ) {
		base.setTab( p );
		Changed();
	}

	boolean validate() {
		return editor.validate();
	}

	void setVisible() {
		base.setVisible( true );
		editor.setVisible( true, true );
	}

	void Changed() {
		((DashboardSettingsHeaderDashlet)getParent()).Changed();
		changed = true;
	}

	void clickResetRemote() {
		// The remote reset only sets the position to (-1,-1) and does not call clickReset again,
		// so a group-wide reset does not bounce back through the group.
		base.setPosition( new Coord( -1, -1 ) );
		Changed();
	}

	void clickResizeRemote( int s ) {
		// Maps a flat size index onto a four-column grid, for example s=5 gives a size of (2,2)
		// and s=0 gives (1,1).
		base.setSize( new Coord( s % 4 + 1, s / 4 + 1 ) );
		editor.setDashletSize( s );
		Changed();
	}

	void clickVisibleRemote( boolean b ) {
		base.setVisible( b );
		editor.setVisible( true );
		Changed();
	}

	DashletBase getBase() {
		return base;
	}

	void Delete() {
		// Asks the server to delete this dashlet's record file for the current device type, then
		// clears the dashboard panel on success or reports the exception on failure.
		RPC.GENERAL_SERVICE.deleteDashlet( app.getBrowserInfo().getDeviceType(), base.getRecFileName(), new AsyncCallback<Void>() {
			@Override public void onSuccess( Void result ) {
				DashboardPanel.clearDashboardPanel();
			}

			@Override public void onFailure( Throwable caught ) {
				NotificationManager.exception( caught );
			}
		} );
	}

	void save() {
		if ( !changed ) {
			return;
		}

		// If the editor refuses to save, changed stays true, so a later save tries again.
		if ( !editor.save() ) {
			return;
		}

		if ( captionChange ) {
			updateCaptionChange();
			captionChange = false;
		}

		changed = false;
	}

	/**
	 * Copies the editor's caption into the parent header's title and skips the rename when the
	 * caption is null.
	 */
	private void updateCaptionChange() {
		String title = null;

		title = editor.getCaption();

		if ( title != null ) {
			((DashboardSettingsHeader)this.getParent()).renameTitle( title );
		}
	}
}
