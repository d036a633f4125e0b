/*
 * Abstract node of the dashboard settings tree, where each page, group or dashlet has a clickable
 * header bar. A node either holds one DashboardSettingsContent as a leaf or a list of child
 * headers. Most operations, such as makeDom, setVisible, Toggle, setPage, Delete, getDashlets,
 * validate and showContent, branch on whether content is null and recurse into the children.
 * Subclasses build their buttons in makeContent, which the title constructor calls before the
 * subclass constructor body runs, and they fill the node through addContent. State shared across
 * the tree, such as the page count and group names, lives in static members of
 * DashletSettingsContent.
 */
package com.calretro.pacs.evo.client.pages.settings.dashboard;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DashboardSettingsHeader extends FlowPanel
{
	/**
	 * Child headers in display order; they are not used while content is set.
	 */
	List<DashboardSettingsHeader> headers = new ArrayList<DashboardSettingsHeader>();
	abstract void makeContent();

	/**
	 * Builds the widget tree after the children are filled: first the header bar, then either the
	 * leaf content or each child's own tree, recursively.
	 */
	public void makeDom()
	{
		add( headerPanel );
		if ( content != null )
		{
			add( content );
		} else
			for ( int i = 0; i < headers.size(); i++ )
			{
				headers.get( i ).makeDom();
				add( headers.get( i ) );
			}
	}

	/**
	 * Flips the open state; a click on the header bar lands here.
	 */
	void Toggle()
	{
		toggle = !toggle;
		Toggle( toggle );
	}

	String title = "";

	public String Title()
	{
		return title;
	}

	/**
	 * This constructor builds no header bar or label, so only the title constructor produces a
	 * header that the button builders and makeDom can use.
	 */
	DashboardSettingsHeader()
	{
	}

	protected String group = "";

	public String Group()
	{
		return group;
	}

	/**
	 * Stays -1 until a constructor or setPage assigns it.
	 */
	private int page = -1;

	public int Page()
	{
		return page;
	}

	/**
	 * makeContent runs inside this constructor, before any subclass sets group, so group is still
	 * empty while the buttons are built. The header also starts hidden.
	 */
	public DashboardSettingsHeader( String title, int page )
	{
		this.page = page;
		this.title = title;
		titleLabel = new Label( title );
		titleLabel.setStyleName( "dashboard-settings-header-label" );
		headerPanel = new FlowPanel();
		headerPanel.setStyleName( "dashboard-settings-header" );
		headerPanel.add( titleLabel );
		headerPanel.addDomHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				Toggle();
			}

		}, ClickEvent.getType() );
		makeContent();
		setVisible( false );
	}

	void makeDeleteButton()
	{
		// The previous button is removed before it is replaced, but only while the bar is attached
		// to the document.
		if ( headerPanel.isAttached() )
		{
			headerPanel.remove( deleteButton );
		}
		deleteButton = new Button( Messages.INSTANCE.DASH_SETTINGS_DELETE() );
		deleteButton.setStyleName( "Button" );
		deleteButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				Delete( true );
			}
		} );
		headerPanel.add( deleteButton );
	}

	void newGroup()
	{
		// Only page headers can start a new group; on other header types the click does nothing.
		if ( this instanceof DashboardSettingsHeaderPage )
		{
			DashletSettingsContent.newGroup( (DashboardSettingsHeaderPage)this );
		}
	}

	void makeGroupButton()
	{
		if ( headerPanel.isAttached() )
		{
			headerPanel.remove( groupButton );
		}
		groupButton = new Button( Messages.INSTANCE.DASH_SETTINGS_ADDGROUP() );
		groupButton.setStyleName( "Button" );
		groupButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				newGroup();
			}
		} );
		headerPanel.add( groupButton );
	}

	void newDashlet()
	{
		DashletSettingsContent.SetCreation( this );
	}

	void makeDashletButton()
	{
		if ( headerPanel.isAttached() )
		{
			headerPanel.remove( dashletButton );
		}
		dashletButton = new Button( Messages.INSTANCE.DASH_SETTINGS_ADDDASHLET() );
		dashletButton.setStyleName( "Button" );
		dashletButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				newDashlet();
			}
		} );
		headerPanel.add( dashletButton );
	}

	void Move()
	{
		Debug.console( "move click" );
		moveButton.clearContent();
		for ( int i = 0; i < DashletSettingsContent.pageCount; i++ )
		{
			moveButton.add( Messages.INSTANCE.DASH_SETTINGS_PAGE( "" + ( i + 1 ) ), "@PAGE@" + i );
		}
		if ( this instanceof DashboardSettingsHeaderDashlet )
		{
			Iterator<String> it = DashletSettingsContent.groupNames.iterator();
			for ( int i = 0; i < DashletSettingsContent.groupNames.size(); i++ )
			{
				String s = it.next();
				moveButton.add( s, "@GROUP@" + s );
			}
		}
	}

	void makeMoveButton()
	{
		if ( headerPanel.isAttached() )
		{
			headerPanel.remove( moveButton );
		}
		moveButton = new DropDown<String>( Messages.INSTANCE.DASH_SETTINGS_MOVETO() );
		moveButton.addHandler( new ClickHandler()
		{
			@Override
			public void onClick( ClickEvent event )
			{
				// The drop-down sits inside the header bar, so the click is stopped here to keep
				// it from also toggling this header open or closed.
				event.stopPropagation();
				event.preventDefault();
				Move();
			}
		}, ClickEvent.getType() );
		moveButton.addValueChangeHandler( new ValueChangeHandler<String>()
		{
			@Override
			public void onValueChange( ValueChangeEvent<String> event )
			{
				// A moved group is taken out of its parent's list before moveTo runs, while any
				// other header is removed from the parent's widgets and list only after moveTo
				// returns.
				if ( DashboardSettingsHeader.this instanceof DashboardSettingsHeaderGroup )
				{
					((DashboardSettingsHeader)getParent()).removeGroup( DashboardSettingsHeader.this );
				}
				DashletSettingsContent.moveTo( DashboardSettingsHeader.this, event.getValue() );
				if ( !(DashboardSettingsHeader.this instanceof DashboardSettingsHeaderGroup) )
				{
					((DashboardSettingsHeader)getParent()).removeChild( DashboardSettingsHeader.this );
				}
			}
		} );
		headerPanel.add( moveButton );
	}

	/**
	 * Marks every dashlet below this node as visible by delegating down to the leaf contents.
	 */
	public void setVisible()
	{
		if ( content != null )
			content.setVisible();
		else
			for ( int i = 0; i < headers.size(); i++ )
			{
				headers.get( i ).setVisible();
			}
	}

	void removeGroup( DashboardSettingsHeader child )
	{
		headers.remove( child );
	}

	/**
	 * Depth-first search for child. It removes the child from both the widgets and the list at
	 * whatever level it is found, and returns true once it is found.
	 */
	boolean removeChild( DashboardSettingsHeader child )
	{
		for ( int i = 0; i < headers.size(); i++ )
			if ( headers.get( i ) == child )
			{
				this.remove( headers.get( i ) );
				headers.remove( i );
				return true;
			} else if ( headers.get( i ).removeChild( child ) )
			{
				return true;
			}
		return false;
	}

	/**
	 * Shows or hides the leaf content or the direct children, but never this header itself, then
	 * lets the settings panel recompute its size.
	 */
	public void Toggle( boolean b )
	{
		toggle = b;

		if ( content != null )
			content.setVisible( b );
		else
			for ( int i = 0; i < headers.size(); i++ )
			{
				headers.get( i ).setVisible( b );
			}

		DashletSettingsContent.onContentResize();
	}

	public void addContent( App app, DashletBase base )
	{
		addContent( app, base, false, false );
	}

	/**
	 * Collects the DashletBase of every leaf below this node, in tree order.
	 */
	public List<DashletBase> getDashlets()
	{
		List<DashletBase> ret = new ArrayList<DashletBase>();
		if ( content != null )
		{
			ret.add( content.getBase() );
		} else
		{
			for ( int i = 0; i < headers.size(); i++ )
			{
				ret.addAll( headers.get( i ).getDashlets() );
			}
		}
		return ret;

	}

	public abstract void addContent( App app, DashletBase base, boolean visible, boolean move );

	/**
	 * Pushes the page index to every descendant and to the leaf content's tab. Page titles are
	 * shown 1-based, so p=0 displays page 1.
	 */
	public void setPage( int p )
	{
		page = p;
		if ( this instanceof DashboardSettingsHeaderPage )
		{
			titleLabel.setText( Messages.INSTANCE.DASH_SETTINGS_PAGE( "" + ( page + 1 ) ) );
		}
		for ( int i = 0; i < headers.size(); i++ )
		{
			headers.get( i ).setPage( p );
		}
		if ( content != null )
			content.setPage( p );
	}

	/**
	 * origin is true only for the header whose delete button was clicked, and descendants are
	 * deleted with false, so only that top header removes itself from the tree. Every group
	 * deleted on the way also loses its name from the shared list.
	 */
	void Delete( boolean origin )
	{
		if ( content != null )
		{
			content.Delete();
		} else
		{
			for ( int i = 0; i < headers.size(); i++ )
			{
				headers.get( i ).Delete( false );
			}
		}
		if ( this instanceof DashboardSettingsHeaderGroup )
		{
			DashletSettingsContent.groupNames.remove( group );
		}

		if ( origin )
		{

			// A page reports its deletion to its owning parent, and then any header parent also
			// drops it from its widgets and list.
			if ( this instanceof DashboardSettingsHeaderPage )
			{
				((DashboardSettingsHeaderPage)this).parent.deleteSuccess( (DashboardSettingsHeaderPage)this );
			}

			if ( getParent() instanceof DashboardSettingsHeader )
			{
				((DashboardSettingsHeader)getParent()).deleteSuccess( this );
			}
		}
	}

	/**
	 * This and the next two methods forward a dashlet action to its group so the siblings follow;
	 * when the parent is not a group they do nothing.
	 */
	void clickReset()
	{
		if ( getParent() instanceof DashboardSettingsHeaderGroup )
		{
			((DashboardSettingsHeaderGroup)getParent()).clickResetRemote( this );
		}
	}

	void clickVisible( boolean b )
	{
		if ( getParent() instanceof DashboardSettingsHeaderGroup )
		{
			((DashboardSettingsHeaderGroup)getParent()).clickVisibleRemote( b );
		}
	}

	void clickResize( int s )
	{
		if ( getParent() instanceof DashboardSettingsHeaderGroup )
		{
			((DashboardSettingsHeaderGroup)getParent()).clickResizeRemote( s );
		}
	}

	protected void deleteSuccess( DashboardSettingsHeader header )
	{
		remove( header );
		headers.remove( header );
	}

	/**
	 * Insertion index that keeps groups sorted by title ahead of the dashlets. It skips leading
	 * non-dashlet headers whose titles sort at or before the new title, so for titles [A, C,
	 * dashlet] and a group named B it returns 1.
	 */
	int getGroupPos( DashboardSettingsHeaderGroup g )
	{
		int ret = 0;
		while ( ret < headers.size() && !(headers.get( ret ) instanceof DashboardSettingsHeaderDashlet) && g.Title().compareTo( headers.get( ret ).Title() ) >= 0 )
		{
			ret++;
		}
		return ret;
	}

	/**
	 * Skips every group and every dashlet whose title sorts at or before the new one, so dashlets
	 * follow the groups in title order. For example, [group Z, dashlet A, dashlet C] with a
	 * dashlet named B gives 2.
	 */
	int getDashletPos( DashboardSettingsHeaderDashlet d )
	{
		int ret = 0;
		while ( ret < headers.size() && (headers.get( ret ) instanceof DashboardSettingsHeaderGroup || d.Title().compareTo( headers.get( ret ).Title() ) >= 0) )
		{
			ret++;
		}
		return ret;
	}

	public void save()
	{
		for ( int i = 0; i < headers.size(); i++ )
		{
			headers.get( i ).save();
		}
	}

	/**
	 * A leaf returns its editor's result directly, and an inner node returns true if any child
	 * returned true. Every child is still checked after the first true.
	 */
	public boolean validate()
	{
		if ( content != null )
			return content.validate();
		boolean error = false;
		for ( int i = 0; i < headers.size(); i++ )
		{
			if ( headers.get( i ).validate() )
				error = true;
		}
		return error;
	}

	/**
	 * Opens every header on the path down to c and returns true once it is found.
	 */
	public boolean showContent( DashboardSettingsContent c )
	{
		if ( content == c )
		{
			Toggle( true );
			return true;
		} else
		{
			for ( int i = 0; i < headers.size(); i++ )
			{
				if ( headers.get( i ).showContent( c ) )
				{
					Toggle( true );
					return true;
				}
			}
		}
		return false;
	}

	void renameTitle( String s )
	{
		title = s;
		titleLabel.setText( s );
	}

	// Content
	DashboardSettingsContent content = null;

	/**
	 * Open state of this header's children, flipped by the header bar click.
	 */
	private boolean toggle = false;

	protected Button groupButton;
	protected Button dashletButton;
	protected DropDown<String> moveButton;
	protected Button deleteButton;

	protected FlowPanel headerPanel;
	protected Label titleLabel;

}
