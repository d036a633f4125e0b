/*
 * Worklist flavour of the list panel, built either from a ListElem or from a saved list name. A
 * saved name is resolved from the local domain first and otherwise fetched from the server. The
 * panel keeps a query-qualifier status in its WorkListParams, which decides whether a fetch runs
 * or a forbid row is shown. For users with the SearchOutsideScope right, it copies the
 * patient-name and birth-date filter values into the params before each refresh. It also shows an
 * outside-scope button whenever the fetched table reports such results. Totals are mirrored to the
 * owning tab. Refreshes are either forced on the next poll or registered as a refresh message,
 * depending on settings.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.tab.TabWidget;
import com.calretro.pacs.evo.client.list.gui.tab.WorklistPanel;
import com.calretro.pacs.evo.client.list.gui.tab.list.SaveListItem;
import com.calretro.pacs.evo.client.list.popup.AcknowledgeQueryWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainWorklist;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.ListElem;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.TableRecord;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.descriptors.list.params.WorkListParams;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

public class WorklistBasePanel extends BasePanel
{
  private TabWidget            tab;
  private boolean              folderView   = false;
  /**
   * Null when the panel was built from a ListElem, in which case isChecked returns false.
   */
  private SaveListItem         saveListItem = null;

  /**
   * Created in initGui, so it stays null if no list is ever resolved.
   */
  private Button               outsideScopeBtn;
  /**
   * Stays -1 until setTotal is first called, and getTotal returns it unchanged.
   */
  private int                  storedTotal = -1;

  /**
   * With a null listElem, neither the filters nor the table are built, and only the more handler
   * is installed. idToJumpTo is forwarded to the first table build.
   */
  public WorklistBasePanel( ListElem listElem, EmbedMode embedMode, String idToJumpTo )
  {

    super( ListParams.getListParamsForType( ListType.WORKLIST ), "pacsStudy", embedMode );
    outsideScopeBtn = null;

    if( listElem != null ) {
      setFolderView( listElem.isFolderView() );
      initGui( listElem );
      createTableWindow( listElem, true, false, idToJumpTo );
    }

    initHandler();

  }

  public WorklistBasePanel( ListElem listElem, EmbedMode embedMode )
  {
    this( listElem, embedMode, null );
  }

  /**
   * The name is a fully qualified list name, from which the user and list parts are split using
   * the current user's id. Only the full name is used for the domain lookup. If the server has to
   * be asked, the GUI is built later in the callback, after initHandler has already run.
   */
  public WorklistBasePanel( SaveListItem saveListItem, String name )
  {
    super( ListParams.getListParamsForType( ListType.WORKLIST ), "pacsStudy", EmbedMode.NONE );
    outsideScopeBtn = null;
    this.saveListItem = saveListItem;

    if( name != null && name.length() > 0 ) {
      // prvne zkusime domain
      String userName = ListElem.getUserNameFromFQNwithPrefix( name, App.getInstance().getSession().getUser().getUserId() );
      String listName = ListElem.getListNameFromFQN( name );

      ListElem listElem = DomainWorklist.getDomainElem( ListType.WORKLIST, name );
      if( listElem != null )
      {
        initGui( listElem );

        createTableWindow( listElem, true, false );
      }
      else
        // pokud nic, tak dotazem na server
        RPC.GENERAL_SERVICE.getListElem( App.getInstance().getBrowserInfo().getDeviceType(), this.getListType(), userName, listName, new AsyncCallback<ListElem>()
        {
  
          @Override
          public void onSuccess( ListElem listElem )
          {
            initGui( listElem );
  
            createTableWindow( listElem, true, false );
          }
  
          @Override
          public void onFailure( Throwable caught )
          {
            NotificationManager.exception( caught );
          }
  
        } );
    }

    initHandler();
  }

  public boolean isChecked()
  {
    return (saveListItem == null) ? false : saveListItem.isChecked();
  }

  private void initHandler( )
  {
    // Loads the next page. Marking the qualifier PASSED keeps getDataAndGenerate from resetting it
    // to NEEDED for this follow-up fetch. changeLayout is false, so the existing layout is kept.
    setMoreHandler( new ClickHandler()
    {
      @Override
      public void onClick( ClickEvent event )
      {
        invalidateUpdates( getListElem() );

        ((Button) event.getSource()).setAjaxState( Button.AjaxState.WAITING );

        page++;
        getListParams().setCurrentPage( page );
        ((WorkListParams) getListParams()).setQueryQualifierStatus( ListParams.QueryQualifierStatus.PASSED );
        createTableWindow( getListElem(), false, false );
      }
    } );
  }

  /**
   * Resets paging to page 1 and, when the user has the outside-scope right, captures the current
   * filter values. It then creates the outside-scope button hidden and adds it to the more
   * container next to the more button.
   */
  private void initGui( ListElem listElem )
  {
    getFilterPanel().setBoxes( listElem );
    getSortPanel().setSorts( listElem.getSorts() );
    setBackgroundColor( listElem.getBackgroundColor() );
    setConditionList( listElem.getConditionFilterList() );
    getListParams().setCurrentPage( 1 );

    if( App.getInstance().getSession().getRights().hasAnyOf( PacsRight.SearchOutsideScope ) ){
      OutsideScopeSearchValues searchValues = new OutsideScopeSearchValues( getTopPanel().getFilterPanel().getFilterDataList() );
      ((WorkListParams) getListParams()).setCurrentOutsideScopeFilters( searchValues.getPnFilterValue(), searchValues.getPdobFilterValue(),
                                                                        searchValues.getPnDisplayValue(), searchValues.getPdobDisplayValue() );

    }

    this.outsideScopeBtn = new Button( "Show outside scope results" );
    this.outsideScopeBtn.setStyleName( "OutsideScope Button" );
    this.outsideScopeBtn.setVisible( false );

    this.outsideScopeBtn.addClickHandler( new ClickHandler()
    {
      @Override
      public void onClick( ClickEvent event )
      {
        AcknowledgeQueryWidget widget = new AcknowledgeQueryWidget();

        widget.resetToLoading();
        NotificationManager.notify( new Notification( widget ) );
        // The acknowledge widget is put into a notification in its loading state before being
        // handed this panel to finish loading.
        widget.loadCompleted( WorklistBasePanel.this );
      }
    } );

    this.getMoreContainer().add( this.outsideScopeBtn );

  }

  public void setTab( TabWidget pTab )
  {
    tab = pTab;
  }

  /**
   * Requires setTab to have been called; setUnsaved, isSaved and getName all read the tab.
   */
  public void setUnsaved()
  {
    tab.setSaved( false );
  }

  public boolean isSaved()
  {
    return tab.isSaved();
  }

  public String getName()
  {
    return tab.getName();
  }

  /**
   * Any list change marks the tab unsaved and refreshes with the current list and layout.
   */
  public void listModified()
  {
    setUnsaved();
    refreshList( null, false );
  }

  public void refreshList( ListElem list, boolean changeLayout )
  {
    // Outside-scope values are re-read from the filter panel on every refresh, so edited filters
    // reach the next query.
    if( App.getInstance().getSession().getRights().hasAnyOf( PacsRight.SearchOutsideScope ) ){
      OutsideScopeSearchValues searchValues = new OutsideScopeSearchValues( getTopPanel().getFilterPanel().getFilterDataList() );
      ((WorkListParams) getListParams()).setCurrentOutsideScopeFilters( searchValues.getPnFilterValue(), searchValues.getPdobFilterValue(),
                                                                        searchValues.getPnDisplayValue(), searchValues.getPdobDisplayValue() );

    }

    super.refreshList( list, changeLayout );
  }

  @Override
  public ListType getListType()
  {
    return ListType.WORKLIST;
  }

  /**
   * The base panel, the tab (when set) and storedTotal all receive the same count.
   */
  public void setTotal( int total )
  {
    super.setTotal( total );
    if( tab != null )
      tab.setTotal( total );

    storedTotal = total;
  }

  public int getTotal()
  {
    return storedTotal;
  }

  /**
   * Registers the list in the local domain immediately, then saves it for the current user on the
   * server. A server failure is reported but the local registration stays.
   */
  public void addFilterToDomain( String name )
  {
    ListElem worklist = this.getListElem();
    DomainWorklist.addDomainElem( name, worklist );
    RPC.LIST_SERVICE.saveList( ListType.WORKLIST, name, App.getInstance().getSession().getUser().getUserId(), worklist, null, new AsyncCallback<String>()
    {

      @Override
      public void onSuccess( String result )
      {}

      @Override
      public void onFailure( Throwable caught )
      {
        NotificationManager.exception( caught );
      }
     } );
  }

  public boolean isFolderView()
  {
    return folderView;
  }

  public void setFolderView( boolean folderView )
  {
    this.folderView = folderView;
  }

  @Override
  protected void getDataAndGenerate( final ListElem listElem, final boolean changeLayout, final String idToJumpTo, final Callback<TableRecord, Throwable> callback )
  {
    // Refresh is re-enabled on every call and is disabled again only by the forbid branch.
    getTopPanel().setRefreshEnabled( true );
    // NOT_PASSED means the query may not run: the status becomes NOT_NEEDED, a forbid row or the
    // table's forbid state is shown, and paging, editing and refresh are switched off without
    // fetching. For example, a first load with NOT_NEEDED becomes NEEDED and fetches, while a more
    // click arrives as PASSED and fetches unchanged.
    if( ListParams.QueryQualifierStatus.NOT_PASSED.equals( ((WorkListParams) getListParams()).getQueryQualifierStatus() ) )
    {
      ((WorkListParams) getListParams()).setQueryQualifierStatus( ListParams.QueryQualifierStatus.NOT_NEEDED );

      if( this.tableWindow != null )
      {
        this.tableWindow.handleQueryQualifierForbid();
        this.center.add( this.tableWindow );
      }
      else this.center.add( TableRow.getQueryQualifierForbidRow( getTopPanel().getOffsetWidth() ) );

      moreBtn.setVisible( false );
      getTopPanel().setEditEnabled( false );
      getTopPanel().setRefreshState( false );
      getTopPanel().setRefreshEnabled( false );
    }
    else
    {
      if( !ListParams.QueryQualifierStatus.PASSED
          .equals( ((WorkListParams) getListParams()).getQueryQualifierStatus() ) )
        ((WorkListParams) getListParams()).setQueryQualifierStatus( ListParams.QueryQualifierStatus.NEEDED );

      super.getDataAndGenerate( listElem, changeLayout, idToJumpTo, new Callback<TableRecord, Throwable>()
      {

        @Override
        public void onSuccess( TableRecord result )
        {
          // The button becomes visible only when the fetched table reports outside-scope results,
          // and it is hidden again otherwise.
          outsideScopeBtn.setVisible( result.isOutsideScopeResultsExists() );

        }

        @Override
        public void onFailure( Throwable reason )
        {
        }
      } );
    }
  }

  @Override
  public void initiateRefresh()
  {
    super.initiateRefresh();
    // With automatic worklist refresh on, the existing poll handle is simply forced. Otherwise a
    // refresh message is registered, with a callback bound to the worklist's active tab and this
    // panel.
    if( App.getInstance().getSettings().isAutomaticWLrefresh() )
      App.getInstance().getPirosBox().forceOnNextPoll( getRefreshHandle() );
    else
      App.getInstance().getPirosBox().register( getWorklistRefreshMessage(),
                                                new RefreshWorklistCallback( App.getInstance(), WorklistPanel.getWorklistPanel().getActTab(), this, true ) );
  }

  public RefreshWorklistMessage getWorklistRefreshMessage()
  {
    // Built from the last list shown and the current params, so it reflects the page and filters
    // in use at the time of the call.
    ListElem listElem = this.getLastList();
    ListParams listParams = this.getListParams();

    return new RefreshWorklistMessage( listElem, (WorkListParams) listParams );
  }

  public void recreate()
  {
    recreateWhoomPopup();
  }
}
