/*
 * Inline form for naming a new group under a page header, made of a text box with confirm and
 * cancel buttons. Each key-up checks the text against the shared DashletSettingsContent.groupNames
 * collection and enables confirm only for a non-empty name that is not already there. Confirm adds
 * the group to the page, records the name and ends group creation, while cancel only ends it.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;

public class DashboardSettingsGroupCreate extends FlowPanel implements KeyUpHandler
{
	private DashboardSettingsHeaderPage page;
	private TextBox text;
	private ImageButton ok;

	public DashboardSettingsGroupCreate( DashboardSettingsHeaderPage page )
	{
		this.page = page;
		setStyleName( "dashboard-settings-header" );

		makeContent();
	}

	private void makeContent()
	{
		text = new TextBox();
		text.addKeyUpHandler( this );
		add( text );
		ok = new ImageButton( ImageButtonType.CONFIRM, Messages.INSTANCE.DASH_SETTINGS_CREATE() );
		ok.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				page.addNewGroup( text.getText() );
				// The name is recorded after the group is added so that any later check sees it as
				// taken.
				DashletSettingsContent.groupNames.add( text.getText() );
				DashletSettingsContent.groupCreateEnd();
			}
		} );
		// Confirm starts disabled because the box starts empty, which the key-up check would
		// reject anyway.
		ok.setEnabled( false );
		add( ok );
		ImageButton cancel = new ImageButton( ImageButtonType.CANCEL, Messages.INSTANCE.DASH_SETTINGS_CANCEL() );
		cancel.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				DashletSettingsContent.groupCreateEnd();
			}
		} );
		add( cancel );

	}

	public void Focus()
	{
		text.setFocus( true );
	}

	@Override
	public void onKeyUp( KeyUpEvent event )
	{
		String t = text.getText();
		// An empty or already used name disables confirm and tints the box red, and any other name
		// enables confirm with a grey box.
		if ( t.equals( "" ) || DashletSettingsContent.groupNames.contains( t ) )
		{
			ok.setEnabled( false );
			text.getElement().getStyle().setBackgroundColor( "#ffe0e0" );
		} else
		{
			ok.setEnabled( true );
			text.getElement().getStyle().setBackgroundColor( "#e0e0e0" );
		}
	}
}
