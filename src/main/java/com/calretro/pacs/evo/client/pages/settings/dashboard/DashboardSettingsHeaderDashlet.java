/*
 * Leaf header for one dashlet, whose bar holds reset, move and delete buttons. addContent wraps
 * the dashlet in a DashboardSettingsContent with a preferences editor. Changed marks the first
 * unsaved edit by appending "*" to the title and notifying the settings panel, and save strips
 * that star, saves the content and restores the reset label. Group siblings reach this header
 * through the click*Remote methods, which apply the change to the content and mark it changed.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor.DashletEditor;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

class DashboardSettingsHeaderDashlet extends DashboardSettingsHeader
{
	private Button resetButton;

	DashboardSettingsHeaderDashlet( String title, int page )
	{
		super( title, page );
	}

	DashboardSettingsHeaderDashlet( String title, int page, String group )
	{
		super( title, page );
		this.group = group;
	}

	void makeContent()
	{
		makeResetButton();
		makeMoveButton();
		makeDeleteButton();
	}

	private void makeResetButton()
	{
		resetButton = new Button( Messages.INSTANCE.DASH_SETTINGS_RESET() );
		resetButton.setStyleName( "Button" );
		resetButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				// The label keeps its after-reset text until the next save restores it.
				resetButton.setText( Messages.INSTANCE.DASH_SETTINGS_AFTERRESET() );
				content.resetSizeAndPosition();
			}
		} );
		headerPanel.add( resetButton );
	}

	@Override
	public void addContent( App app, DashletBase base, boolean visible, boolean move )
	{
		content = new DashboardSettingsContent( app, base, DashletEditor.getEditor( app, base, DashletEditor.EditorPlace.PREFERENCES ) );
		content.setVisible( false );
		// A moved dashlet is dirty at once, so its new placement is saved on the next save.
		if ( move )
		{
			Changed();
			content.changed = true;
		}
	}

	/**
	 * Guards the title star so it is added only once per unsaved period.
	 */
	private boolean changed = false;

	protected void Changed()
	{
		if ( !changed )
		{
			changed = true;
			titleLabel.setText( titleLabel.getText() + "*" );
			DashletSettingsContent.Changed( true );
		}
	}

	void clickResetRemote()
	{
		resetButton.setText( Messages.INSTANCE.DASH_SETTINGS_AFTERRESET() );
		content.clickResetRemote();
		Changed();
	}

	void clickVisibleRemote( boolean b )
	{
		content.clickVisibleRemote( b );
		Changed();
	}

	void clickResizeRemote( int s )
	{
		content.clickResizeRemote( s );
		Changed();
	}

	@Override
	public void save()
	{
		if ( changed == false )
		{
			return;
		}
		// Drops the last character, which is the "*" that Changed appended, so this relies on
		// changed being true only after Changed.
		titleLabel.setText( titleLabel.getText().substring( 0, titleLabel.getText().length() - 1 ) );

		content.save();

		changed = false;
		resetButton.setText( Messages.INSTANCE.DASH_SETTINGS_RESET() );
	}
}
