/*
 * Builds and drives the main page of the customize-labels popup: a table selector, a label prefix
 * editor for the chosen table, an editable grid of DICOM fields and a grid of calculated fields.
 * The constructor calls staticInit once to create every fixed widget and handler. After that, load
 * fetches the page data for a table over RPC, and init fills the widgets and rebuilds both grids
 * from it. The pageData field is shared state: click handlers read the selected table and the
 * field lists from it, and updatePageData copies edited labels back into it before a save. Row i
 * of the DICOM data, pageData.dicomFieldList index i and dicomFieldLabelWidgetList index i all
 * describe the same field, and saving, error display and focusing depend on that match.
 */
package com.calretro.pacs.evo.client.pages.settings.customizelabels;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.Group;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.list.popup.CustLabelsPopup;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsCalcField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsDicomField;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.CustLabelsPageData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustLabelsListView extends CustLabelsBaseView
{
  /**
   * Holds the result of the last loadMainPage call, stored by init. Handlers read selectedTable
   * and the field lists from it when they fire, so they see whatever data was loaded most
   * recently.
   */
  private CustLabelsPageData pageData;
  
  private MultiChoiceWidget<String> tableSelectWidget;
  /**
   * Created only when the session has the support right, otherwise it stays null; init writes to
   * it only under the same rights check.
   */
  private Label selectedTableLabel;
  private TextWidget tablePrefixEditWidget;
  private ImageButton saveTablePrefixButton;  
  private ImageButton cancelTablePrefixButton;
  
  private FlowPanel dicomPanel;
  private FlowPanel dicomTablePanel;
  private Grid dicomGrid;
  /**
   * One label editor per DICOM field, in dicomFieldList order. It is filled while the grid builder
   * calls the label column for each row, and it is replaced with a new list on every
   * initDicomTable.
   */
  private List<TextWidget> dicomFieldLabelWidgetList;
  private ImageButton saveDicomTableButton;
  private ImageButton cancelDicomTableButton;
  
  private Group calcGroup;
  private FlowPanel calcPanel;
  private Grid calcGrid;
  private ImageButton addCalcTableButton;

  /**
   * Only the widgets are built here; no data is shown until load succeeds and calls init.
   */
  public CustLabelsListView(CustLabelsPopup parentPopup)
  {
    super(parentPopup);
    staticInit();
  }
  
  /**
   * Load the view. This makes an RPC call to get all the data related to the main page
   * of the customize labels popup and filling the fields with the data
   */
  @Override
  public void load(String selectedTableSqlName, final String colId, String label)
  {
    // The table name goes to the server, and colId is kept for init so it can scroll to that field
    // once the grids exist. On success the parent popup is told the view loaded (true); on failure
    // the base class handles the error.
    RPC.CUSTLABELS_SERVICE.loadMainPage(selectedTableSqlName, new AsyncCallback<CustLabelsPageData>()
    {
      @Override
      public void onSuccess(CustLabelsPageData result)
      {
        init(result, colId);
        parentPopup.onActualViewLoadSuccess(true);
      }

      @Override
      public void onFailure(Throwable t)
      {
        handleFailure(t);
      }
    });
  }

  @Override
  public String getTitleText()
  {
    return Messages.INSTANCE.MELVILOR_LABELS_TITLE();
  }

  protected void staticInit()
  {
    // set style name + add code module widget to header
    super.staticInit("CustLabelsMain");    

    // table select box
    tableSelectWidget = new MultiChoiceWidget<String>(false);
    tableSelectWidget.addModifiedHandler(new ModifiedHandler()
    {
      public void onModified(ModifiedEvent event)
      {
        // Picking another table reloads the whole page for that table with no focus target, which
        // replaces pageData and rebuilds both grids.
        load(tableSelectWidget.getSelected(), null, null);
      }
    });
    KeyValuePair kvpTableSelect = new KeyValuePair(Messages.INSTANCE.MELVILOR_LABELS_TABLE(), tableSelectWidget);
    add(kvpTableSelect);
    
    // selected table name label, this is just for the tool administrator user
    if (session.getRights().hasSupportRight())
    {
      // An extra row showing the raw table name, added only for users with the support right.
      FlowPanel actTableNamePanel = new FlowPanel();
      actTableNamePanel.setStyleName("KeyValuePair");
      Label left = new Label(Messages.INSTANCE.MELVILOR_LABELS_SQL_NAME_TABLE());
      left.setStyleName("Label");      
      actTableNamePanel.add(left);
      selectedTableLabel = new Label();
      selectedTableLabel.setStyleName("Label");
      actTableNamePanel.add(selectedTableLabel);
      add(actTableNamePanel);
    }
    
    // table prefix edit box
    FlowPanel tablePrefixPanel = new FlowPanel();
    tablePrefixPanel.setStyleName("KeyValuePair");
    Label tablePrefixLabel = new Label(Messages.INSTANCE.MELVILOR_LABELS_LABEL_PREFIX());
    tablePrefixLabel.setStyleName("Label");
    tablePrefixPanel.add(tablePrefixLabel);
    tablePrefixEditWidget = new TextWidget();
    tablePrefixEditWidget.addModifiedHandler(new ModifiedHandler()
    {
      @Override
      public void onModified(ModifiedEvent event)
      {
        // Any edit of the prefix enables saving and cancelling; both buttons stay disabled until
        // the first edit after a load.
        saveTablePrefixButton.setEnabled(true);
        cancelTablePrefixButton.setEnabled(true);
      }
    });
    tablePrefixPanel.add(tablePrefixEditWidget);
    saveTablePrefixButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE(), new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // call sever to save prefix
        RPC.CUSTLABELS_SERVICE.saveTablePrefix(tableSelectWidget.getSelected(), tablePrefixEditWidget.getValue(), new AsyncCallback<String>()
        {          
          // The server answers with null on success or with an error text. On success both buttons
          // are disabled again; on error the text is shown as a bubble on the prefix field and the
          // buttons stay enabled, so the user can retry or cancel.
          @Override public void onSuccess(String error)
          {
            // if error null, we succeeded, otherwise display error
            if (error==null)
            {
              saveTablePrefixButton.setEnabled(false);
              cancelTablePrefixButton.setEnabled(false);
            }
            else
            {
              errorBubble(tablePrefixEditWidget, error);
            }            
          }          
            
          @Override public void onFailure(Throwable t)
          {
            handleFailure(t);
          }
        });
      }
    });
    // The save and cancel buttons start disabled, so nothing can be sent before the user edits the
    // prefix.
    saveTablePrefixButton.setEnabled(false);
    tablePrefixPanel.add(saveTablePrefixButton);
    
    cancelTablePrefixButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // reset the prefix to its original value
        tablePrefixEditWidget.resetToOriginal();
        // After the prefix is reset to the value set by the last init, nothing is pending, so both
        // buttons turn off.
        saveTablePrefixButton.setEnabled(false);
        cancelTablePrefixButton.setEnabled(false);
      }
    });
    cancelTablePrefixButton.setEnabled(false);
    tablePrefixPanel.add(cancelTablePrefixButton);
    add(tablePrefixPanel);
    
    
    // Dicom panel group
    Group dicomGroup = new Group(Messages.INSTANCE.CUST_LABELS_DICOMFIELDS_HEADER());
    dicomGroup.setCollapsable(true);
    dicomGroup.setCollapseState(false);
    
    dicomPanel = new FlowPanel();
    dicomPanel.setStyleName("TablePanel");
    // The grid lives in its own inner panel so initDicomTable can remove and re-add it without
    // changing the position of the save and cancel buttons that follow in dicomPanel.
    dicomTablePanel = new FlowPanel();   
    dicomPanel.add(dicomTablePanel);
    
    // Dicom panel save button
    saveDicomTableButton = new ImageButton(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_SAVE(), new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // update the page data according the the dicom data table
        updatePageData();
        // updatePageData runs first so that the list sent to the server carries the labels typed
        // into the grid rather than the labels that were loaded.
        RPC.CUSTLABELS_SERVICE.saveDicomTable(pageData.dicomFieldList, new AsyncCallback<Map<String, String>>()
        {          
          // A null or empty map means every label was accepted. The popup then switches to the
          // LIST view for the same table, which leads to a reload of this view, and the save and
          // cancel buttons are disabled.
          @Override public void onSuccess(Map<String, String> errorMap)
          {
            // error map is null or empty, we succeeded, otherwise display error on label 
            if (errorMap==null || errorMap.size() == 0)
            {
              // all right, return to the list view
              parentPopup.changeView(CustLabelsPopup.ViewStateEnum.LIST, pageData.selectedTable, null);
              saveDicomTableButton.setEnabled(false);
              cancelDicomTableButton.setEnabled(false);
            }
            else
            {
              // there are errors in the table set for each error widget the error bubble
              boolean focusedToFirst = false;
              // Each key is split on commas and its first part is the column id; for example, the
              // key "A12,label" gives "A12", and a key with no comma is used whole. Every DICOM
              // row whose colId matches gets the error bubble on its label widget, found at the
              // same list index. Only the first widget that matches, in the map's iteration order,
              // receives focus.
              for (Map.Entry<String, String> entry : errorMap.entrySet())
              {
                // first part of the key is the colId, error text is the value
                String[] key = entry.getKey().split(",");
                String errorColid = key[0];
                // find the widget to be modified
                for (int i=0; i<pageData.dicomFieldList.size(); i++)
                {
                  CustLabelsDicomField field = pageData.dicomFieldList.get(i);
                  if (errorColid.equals(field.getColId()))
                  {
                    TextWidget tw = dicomFieldLabelWidgetList.get(i);
                    if (!focusedToFirst){tw.setFocus();focusedToFirst=true;}
                    errorBubble(tw, entry.getValue());
                  }
                }
              }             
            }            
          }          
            
          @Override public void onFailure(Throwable t)
          {
            handleFailure(t);
          }
        });        
      }
    });
    saveDicomTableButton.setEnabled(false);
    dicomPanel.add(saveDicomTableButton);
    
    // Dicom panel cancel button
    cancelDicomTableButton = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event)
      {
        // reset every label widget to its original value
        for (TextWidget tw: dicomFieldLabelWidgetList)
        {
          // Each label goes back to the value it held when its widget was created in
          // initDicomTable.
          tw.resetToOriginal();
        }
        saveDicomTableButton.setEnabled(false);
        cancelDicomTableButton.setEnabled(false);
      }
    });
    cancelDicomTableButton.setEnabled(false);
    dicomPanel.add(cancelDicomTableButton);
    dicomGroup.add(dicomPanel);
    add(dicomGroup);
    
    // Calculated panel group
    calcGroup = new Group(Messages.INSTANCE.MELVILOR_LABELS_CALCULATED_FIELDS());
    calcGroup.setCollapsable(true);
    calcGroup.setCollapseState(false);

    calcPanel = new FlowPanel();
    calcPanel.setStyleName("TablePanel");
    
    
    // Opens the ADDCALC view with a null column id, so the view starts a new calculated field; the
    // edit buttons in the calc grid open the same view with a field's colId.
    addCalcTableButton = new ImageButton(ImageButtonType.ADD, Messages.INSTANCE.MELVILOR_LABELS_ADD_NEW_CALCULATED_FIELDS(), new ClickHandler()
    {
      @Override
      public void onClick(ClickEvent event) {parentPopup.changeView(CustLabelsPopup.ViewStateEnum.ADDCALC, pageData.selectedTable, null);}
    });
    addCalcTableButton.setEnabled(true);
    calcPanel.add(addCalcTableButton);
    calcGroup.add(calcPanel);
    add(calcGroup);
  }
  
  /**
   * Initialize the popup with the data sent from the server
   * @param pageData The data we want the user to set
   * @param colId The column id of the item to set focus, if null, focus is not set
   */
  protected void init(CustLabelsPageData pageData, String colId)
  {
    // clear previous messages
    clearMessages();
    // The data is stored before the null check, so even an unusable result replaces the previous
    // pageData.
    this.pageData = pageData;
    
    
    // without a selected table the page data is not usable
    if (pageData.selectedTable == null)
    {
      // Without a selected table the method stops here. The widgets keep their old contents and
      // only this warning is added.
      warn(Messages.INSTANCE.CUST_LABELS_UNEXPECTED_ERROR_TOUSER());
      return;
    }
      
    
    // first extract the list of tables and set the select box options
    KeyValueList<String, String> kvl = new KeyValueList<String, String>();
    // Each ListItemString's value is passed as the first argument and its key as the second.
    // setSelected below must find pageData.selectedTable among the options built here.
    for (ListItemString item:pageData.tableList)
    {
      kvl.add(item.getValue(), item.getKey());
    }
    tableSelectWidget.setValue(kvl);
    // set the selected table to this
    tableSelectWidget.setSelected(pageData.selectedTable, true);
    // Clearing the dirty state makes the filled-in list and selection count as the starting state
    // rather than as a user change.
    tableSelectWidget.clearDirty();
    // if we are in tools administrator mode, set the selected table name as well
    if (session.getRights().hasSupportRight())
    {
      selectedTableLabel.setText(pageData.selectedTable);
    }
    // now set the table prefix widget
    tablePrefixEditWidget.setValue(pageData.tablePrefix);
    // clearDirty makes the loaded prefix the value that resetToOriginal restores in the cancel
    // handler.
    tablePrefixEditWidget.clearDirty();
    saveTablePrefixButton.setEnabled(false);
    cancelTablePrefixButton.setEnabled(false);
    
    // The grids are built before setFocus runs, because setFocus reads rows from dicomGrid and
    // calcGrid.
    initDicomTable();
    initCalcTable();
    setFocus(colId);
  }
  
  
  /**
   * initialize the dicom table and the different data about it
   */
  private void initDicomTable()
  {
    // The list must be new and empty before the grid is built, because the label column appends
    // one widget per row in the order dicomFieldList is walked.
    dicomFieldLabelWidgetList = new ArrayList<TextWidget>();
    if (dicomGrid!=null)
    {
      dicomTablePanel.remove(dicomGrid);     
    }
    // Column 0 holds the edit button and gets the "IconColumn" style. For fields that are not
    // editable the getWidget method returns null, so those rows get no edit button.
    dicomGrid = ((ObjectListTableBuilder) Builder
      .ObjectListTable(pageData.dicomFieldList)
      .addColumn(new Column<CustLabelsDicomField>("")
      {
        @Override
        public Widget getWidget(final CustLabelsDicomField field)
        {
          if (field.isEditable())
          {
            Widget w = Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.ALT_TEXT_EDIT_VALUES())
              .clickHandler(new ClickHandler(){
                @Override
                public void onClick(ClickEvent event)
                {
                  // Opens the EDITDICOM view with the table, the colId and the field's label as
                  // held in pageData. A label typed into the grid but not yet saved is not passed.
                  parentPopup.changeView(CustLabelsPopup.ViewStateEnum.EDITDICOM, pageData.selectedTable, field.getColId(), field.getLabel());
                }
              })
              .build();
            return w;
          }
          return null;
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_VR_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          return new Label(obj.getVr());
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_COLID_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          return new Label(obj.getColId());
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_DICOMTAG_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          return new Label(obj.getDicomTag());
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_SQLNAME_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          return new Label(obj.getSqlFieldName());
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_DICOMNAME_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          return new Label(obj.getDicomName());
        }
      })
      .addColumn(new Column<CustLabelsDicomField>(Messages.INSTANCE.CUST_LABELS_LABEL_TABLEHEADER())
      {
        @Override
        public Widget getWidget(CustLabelsDicomField obj)
        {
          // Each row gets a fresh label editor holding the stored label; any edit in any row
          // enables the shared save and cancel buttons.
          TextWidget tw = new TextWidget();
          tw.setValue(obj.getLabel());
          tw.addModifiedHandler(new ModifiedHandler()
          {
            @Override
            public void onModified(ModifiedEvent event)
            {
              saveDicomTableButton.setEnabled(true);
              cancelDicomTableButton.setEnabled(true);
            }
          });
          // add to the label widget list
          dicomFieldLabelWidgetList.add(tw);
          return tw;
        }
      })
      .styleName("ListTable")
    ).columnStyle(0, "IconColumn").build();   

    // The new grid is added, and both buttons are disabled because the rebuilt editors hold the
    // stored labels with no pending edit.
    dicomTablePanel.add(dicomGrid);
    saveDicomTableButton.setEnabled(false);
    cancelDicomTableButton.setEnabled(false);
  }
  
  
  /**
   * initialize the calc table and the different data about it. 
   */
  private void initCalcTable()
  {
    // The previous grid is removed first. If calcFieldList is null, the group is hidden and no new
    // grid is built.
    if (calcGrid!=null)
    {
      calcPanel.remove(calcGrid);      
    }
    // only init this grid as if pageData.calcFieldList != null
    if (pageData.calcFieldList != null)
    {
      calcGroup.setVisible(true);
      // The first two columns are icon columns: column 0 holds the edit button and column 1 holds
      // the reset or delete button.
      calcGrid = ((ObjectListTableBuilder) Builder.ObjectListTable(pageData.calcFieldList)
        .addColumn(new Column<CustLabelsCalcField>("")
       {
          @Override  
          public Widget getWidget(final CustLabelsCalcField obj)
          {
            ImageButton editButton = Builder.ImageButton(ImageButtonType.EDIT, Messages.INSTANCE.CUST_LABELS_EDIT_CALC())
            .clickHandler(new ClickHandler(){
              @Override
              public void onClick(ClickEvent event){parentPopup.changeView(CustLabelsPopup.ViewStateEnum.ADDCALC, pageData.selectedTable, obj.getColId());}
            })
            .build();
            return editButton;
          }
       })      
       
        .addColumn(new Column<CustLabelsCalcField>("")
        {
          @Override
         public Widget getWidget(final CustLabelsCalcField obj)
         {
           String hint = null;
           // Reset takes priority when a field is both resetable and deletable; a field that is
           // neither gets no button. Both choices call the same deleteCalcField RPC and differ
           // only in the hint text.
           if(obj.isResetable())
             hint = Messages.INSTANCE.MELVILOR_LABELS_ALT_RESET(); // Reset
           else if(obj.isDeletable())
             hint = Messages.INSTANCE.MELVILOR_LABELS_ALT_DELETE(); // Delete
           else
             return null;
          
           ImageButton deleteButton = Builder
             .ImageButtonConfirmation(ImageButtonType.DELETE, hint)
             .clickHandler(new ClickHandler(){
               @Override
               public void onClick(ClickEvent event)
               {
                 // The server returns the updated list of calculated fields. It replaces
                 // pageData.calcFieldList and only the calc grid is rebuilt, leaving the DICOM
                 // grid and any unsaved label edits untouched.
                 RPC.CUSTLABELS_SERVICE.deleteCalcField(pageData.selectedTable, obj.getColId(), new AsyncCallback<List<CustLabelsCalcField>>()
                 {
                  @Override
                  public void onSuccess(List<CustLabelsCalcField> result) 
                  {
                    pageData.calcFieldList = result;
                    initCalcTable();
                  }
                  @Override
                  public void onFailure(Throwable t) {handleFailure(t);}
                 });
                }   
              })
              .build();
            return deleteButton;}})
            
        .addColumn(new Column<CustLabelsCalcField>(Messages.INSTANCE.CUST_LABELS_COLID_TABLEHEADER())     
        {
          @Override public Widget getWidget(CustLabelsCalcField obj){return new Label(obj.getColId());}          
        })
        .addColumn(new Column<CustLabelsCalcField>(Messages.INSTANCE.CUST_LABELS_LABEL_TABLEHEADER())
        {
          @Override public Widget getWidget(CustLabelsCalcField obj) { return new Label(obj.getLabel());}
        })
        .addColumn(new Column<CustLabelsCalcField>(Messages.INSTANCE.CUST_LABELS_EXPR_TABLEHEADER())
        {
          @Override public Widget getWidget(CustLabelsCalcField obj) { return new Label(obj.getExpression());}          
        })
        .styleName("ListTable")
      ).columnStyle(0, "IconColumn").columnStyle(1, "IconColumn").build();
      calcPanel.add(calcGrid);
    }
    else
    {
      calcGroup.setVisible(false);
    }
  }
  
  
  
  /**
   * Update the page data with the ui values
   */
  private void updatePageData()
  {
    // The prefix is copied as well, although the DICOM save sends only dicomFieldList.
    pageData.tablePrefix = tablePrefixEditWidget.getValue();
    // Index i of dicomFieldList and of dicomFieldLabelWidgetList point to the same row, so each
    // field takes the text of its own editor.
    for (int i=0; i<pageData.dicomFieldList.size(); i++)
    {
      CustLabelsDicomField field = pageData.dicomFieldList.get(i);
      field.setLabel(dicomFieldLabelWidgetList.get(i).getValue());
    }
  }
  
  /**
   * Set focus to the element with the given colId. For both dicom and calc fields the
   * last row of the table is scrolled into view first, then the row of the element
   * @param colId the column id of the element to focus, nothing happens if null
   */
  private void setFocus(String colId)
  {
    // DICOM fields are searched before calculated fields, and the first field whose colId matches
    // ends the search.
    if (colId == null) return;
    for (int i=0; i<pageData.dicomFieldList.size(); i++)
    {
      CustLabelsDicomField dicomField = pageData.dicomFieldList.get(i);
      if (colId.equals(dicomField.getColId()))
      {
        // scroll the last row into view first, then the row of the field
        Widget lastWidget = dicomGrid.getWidget((dicomGrid.getRowCount()-1), 0);
        lastWidget.getElement().scrollIntoView();
        Widget widget = dicomGrid.getWidget(i+1, 0);
        widget.getElement().scrollIntoView();
        return;
      }
    }
    
    // Calculated fields are checked only when no DICOM field matched; the same
    // last-row-then-target scrolling and the i+1 row offset apply.
    for (int i=0; i<pageData.calcFieldList.size(); i++)
    {
      CustLabelsCalcField calcField = pageData.calcFieldList.get(i);
      if (colId.equals(calcField.getColId()))
      {
        // scroll the last row into view first, then the row of the field
        Widget lastWidget = calcGrid.getWidget((calcGrid.getRowCount()-1), 0);
        lastWidget.getElement().scrollIntoView();
        Widget widget = calcGrid.getWidget(i+1, 0);
        widget.getElement().scrollIntoView();
        return;
      }
    }
  }
}
