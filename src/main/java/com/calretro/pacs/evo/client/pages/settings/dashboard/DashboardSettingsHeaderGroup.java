/*
 * Group header on a page, whose bar offers add-dashlet, move and delete buttons. Its children are
 * dashlet headers created by addContent with this group's page and name. Reset, visibility and
 * resize actions from one child reach its siblings through the click*Remote methods, which cast
 * every child to DashboardSettingsHeaderDashlet.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;

public class DashboardSettingsHeaderGroup extends DashboardSettingsHeader
{
	DashboardSettingsHeaderGroup( String title, int page, String group )
	{
		super( title, page );
		this.group = group;

		headerPanel.addStyleName( "dashboard-settings-header-page-group" );

		this.addStyleName( "dashboard-settings-tab" );
	}

	void makeContent()
	{
		makeDashletButton();
		makeMoveButton();
		makeDeleteButton();
	}

	@Override
	public void addContent( App app, DashletBase base, boolean visible, boolean move )
	{
		// The new child only joins the list here; it appears on screen once makeDom adds it.
		DashboardSettingsHeaderDashlet d = new DashboardSettingsHeaderDashlet( base.getCaption(), Page(), group );
		d.addContent( app, base, visible, move );
		headers.add( d );
		d.addStyleName( "dashboard-settings-tab" );
	}

	/**
	 * Skips the child that started the reset, since it has already reset itself. Visibility and
	 * resize below go to every child, including the one that started them.
	 */
	void clickResetRemote( DashboardSettingsHeader h )
	{
		for ( int i = 0; i < headers.size(); i++ )
		{
			if ( !headers.get( i ).equals( h ) )
			{

				((DashboardSettingsHeaderDashlet)headers.get( i )).clickResetRemote();
			}
		}
	}

	void clickVisibleRemote( boolean b )
	{
		for ( int i = 0; i < headers.size(); i++ )
		{
			((DashboardSettingsHeaderDashlet)headers.get( i )).clickVisibleRemote( b );
		}
	}

	void clickResizeRemote( int s )
	{
		for ( int i = 0; i < headers.size(); i++ )
		{
			((DashboardSettingsHeaderDashlet)headers.get( i )).clickResizeRemote( s );
		}
	}
}
