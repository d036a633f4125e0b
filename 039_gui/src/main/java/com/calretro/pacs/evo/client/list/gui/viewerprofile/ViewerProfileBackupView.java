/*
 * Shows the viewer profile backups of one user or group as a tab page, where each backup can be
 * restored, deleted if custom, or copied into a form that saves it as a new custom backup with a
 * description. The constructor builds all widgets once and then calls refresh, which loads the
 * page data over RPC and rebuilds both the table and the selection list from it. Every server call
 * uses backupOwnerId as the owner key, and every RPC failure goes through handleException. A
 * successful save or delete calls refresh again, while a restore only shows a message because the
 * list itself does not change.
 */
package com.calretro.pacs.evo.client.list.gui.viewerprofile;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.evo.client.list.FieldMeasurement;
import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.Refreshable;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.ViewerProfileBackupPageData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupFileData;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Column;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.builder.ScrollableObjectListTableBuilder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements Refreshable so that code outside the page can call refresh to reload the backup list
 * from the server.
 */
public class ViewerProfileBackupView extends VerticalTabPageContent implements Refreshable
{
    private static final DebugLogEnum debugLogger = DebugLogEnum.ViewerProfileBackupView;
    /**
     * Prefix given to the table builder as its CSS id and to getColumnClassId for columns 3 to 5.
     * Those derived class ids are later put on the text labels and passed to FieldMeasurement for
     * sizing.
     */
    private static final String BACKUP_LIST_TABLE_CSSCLASSID = "VPBLT";
    protected String sourceId;
    /**
     * Owner key sent to every RPC call. It equals sourceId for a user, and for a group "radiology"
     * it becomes "#radiology".
     */
    protected String backupOwnerId;
    protected UserType sourceType;
    /**
     * Holds at most one label, because setMessage clears the panel before adding its label.
     */
    protected FlowPanel messagePanel;
    protected FlowPanel tablePanel;
    /**
     * Stays null until the first fillTable call. It is then kept so the next call can remove the
     * old table before adding the new one.
     */
    protected Grid grid = null;
    /**
     * Its entries are filled in refresh from the sorted backups, each shown by its complex label
     * text with the backup id as value. getSelected therefore yields a backup id, or null.
     */
    protected MultiChoiceWidget<String> backupSaveSelect;
    protected TextWidget descriptionWidget;
    protected ImageButton saveButton;
  
    /**
     * Fields are assigned before the widgets are built because the click handlers and refresh read
     * backupOwnerId.
     */
    public ViewerProfileBackupView(String sourceId, UserType sourceType, String primaryGroupId)
    {
        super();
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.backupOwnerId = sourceId;
        // group backups are owned by the group id prefixed with '#'
        if (UserType.GROUP.equals(sourceType))
        {
            backupOwnerId = "#"+sourceId;
        }
        staticInitWidgets();
        // Must follow staticInitWidgets, since the refresh callback writes into messagePanel,
        // tablePanel, backupSaveSelect and saveButton. The call is asynchronous, so the page shows
        // no table until the response arrives.
        refresh();
    }
    
    protected void buildHeader()
    {
        setCaption(Messages.INSTANCE.VIEWERPROFILE_BACKUP());
        // Empties the header's button container, so the save button is placed in the page content
        // instead.
        getButtonContainer().clear();
    }
    
    protected void clearMessage()
    {
        messagePanel.clear();
    }
    
    protected void setInfoMessage(String message)
    {
        setMessage(message, "ViewerProfileInfo");
    }
    
    protected void setWarningMessage(String message)
    {
        setMessage(message, "ViewerProfileWarning");
    }
    
    protected void setMessage(String message, String messageStyle)
    {
        // Replaces any earlier info or warning, so only the newest message is visible.
        clearMessage();
        Label messageLabel = new Label(message);
        messageLabel.setStyleName(messageStyle);
        messagePanel.add(messageLabel);
    }
    
    protected void handleException(Throwable caught)
    {
        debugLogger.error(caught.getMessage());
        // Dismisses the current notification before showing the exception, so the two do not
        // stack.
        NotificationManager.dismissCurrentNotification();
        NotificationManager.exception(caught);
    }
    
    /**
     * Widgets are added in this order, so the page shows the message area first, then the table,
     * then the save form. It must run before any fillTable call, which uses tablePanel.
     */
    protected void buildContent()
    {
        messagePanel = new FlowPanel();
        add(messagePanel);
        
        tablePanel = new FlowPanel();
        tablePanel.setStyleName("ViewerProfileBackupTablePanel");
        add(tablePanel);
        
        HorizontalPanel save1HP = new HorizontalPanel();
        save1HP.setSpacing(5);
        Label saveLabel = new Label(Messages.INSTANCE.VIEWERPROFILE_BACKUP_SAVE_LABEL1());
        saveLabel.setStyleName("Label");
        save1HP.add(saveLabel);
        backupSaveSelect = new MultiChoiceWidget<String>(false);
        save1HP.add(backupSaveSelect);
        HorizontalPanel save2HP = new HorizontalPanel();
        save2HP.setSpacing(5);
        Label descrLabel = new Label(Messages.INSTANCE.VIEWERPROFILE_BACKUP_SAVE_LABEL2());
        descrLabel.setStyleName("Label");
        save2HP.add(descrLabel);
        descriptionWidget = new TextWidget();
        // Caps the description the user can type at 200 characters before it is sent with
        // saveBackupAsCustom.
        descriptionWidget.setMaxLength(200);
        save2HP.add(descriptionWidget);
        saveButton = new ImageButton(ImageButtonType.SAVE, Messages.INSTANCE.BUTTON_SAVE());
        saveButton.addClickHandler(new ClickHandler()
        {
            
            @Override
            public void onClick(ClickEvent event)
            {
                // Sends the backup id currently selected in the list and the typed description.
                // The source backup is chosen in the select, or filled in by a row's save-as
                // button.
                RPC.GENERAL_SERVICE.saveBackupAsCustom(backupOwnerId, backupSaveSelect.getSelected(), descriptionWidget.getValue(), new AsyncCallback<String>()
                {

                    @Override
                    public void onSuccess(String newBackupId)
                    {
                       // A null id means the server did not create the backup. A non-null id
                       // triggers refresh so the new custom backup shows up in both the table and
                       // the select.
                       if (newBackupId == null)
                       {
                           setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_SAVE_FAILED());
                       }
                       else
                       {
                           refresh();
                       }
                        
                    }

                    @Override
                    public void onFailure(Throwable caught)
                    {
                        handleException(caught);
                    }
                    
                });
                
            }
            
        });
        save2HP.add(saveButton);
        FlowPanel saveCustomPanel = new FlowPanel();
        saveCustomPanel.setStyleName("ViewerProfileBackupSavePanel");
        saveCustomPanel.add(save1HP);
        saveCustomPanel.add(save2HP);
        add(saveCustomPanel);
    }
    
    
    
    /**
     * Rebuilds the table from the given rows, which are already sorted. It has three icon columns
     * (restore, save-as, delete) followed by three text columns (date, type, description), and
     * each cell widget is created per row by the column's getWidget.
     */
    protected void fillTable(List<ViewerProfileBackupClientRowData> backupRowList)
    {
        // Skipped on the first call, when no table exists yet.
        if (null != grid)
        {
            tablePanel.remove(grid);
        }
        // Zero-based columns 3, 4 and 5 are the date, type and description columns that follow the
        // three icon columns. Index 0 of this list is used by the date label, 1 by the type label
        // and 2 by the description label.
        final List<String> cssClassIdList = Arrays.asList(
                ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 3),
                ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 4),
                ScrollableObjectListTableBuilder.getColumnClassId(BACKUP_LIST_TABLE_CSSCLASSID, 5)
        );

       
        grid = ((ObjectListTableBuilder)Builder
            .ScrollableObjectListTableBuilder(backupRowList , BACKUP_LIST_TABLE_CSSCLASSID)
                .addColumn(new Column<ViewerProfileBackupClientRowData>("")
                {
                    @Override
                    public Widget getWidget(final ViewerProfileBackupClientRowData data)
                    {
                        // The button is built with a confirmation action description as well as
                        // the click handler that performs the restore.
                        ImageButton button = Builder.ImageButtonConfirmation(ImageButtonType.RESTORE, Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_RESTORE())
                            .actionDescription(Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_RESTORE_CONFIRM())
                            .clickHandler(new ClickHandler()
                        {
                            @Override
                            public void onClick(ClickEvent event)
                            {
                                // data is the row captured when the cell was built, so each button
                                // restores its own backup id.
                                RPC.GENERAL_SERVICE.restoreBackup(backupOwnerId, data.getId(), new AsyncCallback<Boolean>()
                                {

                                    @Override
                                    public void onSuccess(Boolean success)
                                    {
                                        // The table is not reloaded here because a restore does
                                        // not change the list of backups. Only a message tells the
                                        // user the result.
                                        if (success)
                                        {
                                            setInfoMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_RESTORE());
                                        }
                                        else
                                        {
                                            setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_RESTORE_FAILED());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable caught)
                                    {
                                        handleException(caught);  
                                    }
                                    
                                });
                                
                            }
                            
                        }).build();
                        return button;
                    }
                })
                .addColumn(new Column<ViewerProfileBackupClientRowData>("")
                {
                    @Override
                    public Widget getWidget(final ViewerProfileBackupClientRowData data)
                    {
                        ImageButton button = Builder.ImageButton(ImageButtonType.GOTO_SAVE, Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_SAVEAS()).clickHandler(new ClickHandler()
                        {

                            @Override
                            public void onClick(ClickEvent event)
                            {
                                // Makes no server call. It copies the row's id and description
                                // into the save form and focuses the description so it can be
                                // edited before pressing save.
                                backupSaveSelect.setSelected(data.getId());
                                descriptionWidget.setValue(data.getDescription());
                                descriptionWidget.setFocus();
                            }
                            
                        }).build();
                        return button;
                        
                    }
                })
                .addColumn(new Column<ViewerProfileBackupClientRowData>("")
                {
                    @Override
                    public Widget getWidget(final ViewerProfileBackupClientRowData data)
                    {
                        // Only CUSTOM backups get a delete button. For every other type no widget
                        // is returned, so those rows have no delete control.
                        if (ViewerProfileBackupTypeEnum.CUSTOM.equals(data.getType())) 
                        {                        
                            ImageButton deleteButton = Builder.ImageButtonConfirmation(ImageButtonType.DELETE, Messages.INSTANCE.BUTTON_DELETE())
                                          .actionDescription(Messages.INSTANCE.VIEWERPROFILE_BACKUP_BUTTON_DELETE_CONFIRM())
                                          .clickHandler(new ClickHandler()
                                          {

                                            @Override
                                            public void onClick(ClickEvent event)
                                            {
                                                RPC.GENERAL_SERVICE.deleteCustomBackup(backupOwnerId, data.getId(), new AsyncCallback<Boolean>()
                                                {

                                                    @Override
                                                    public void onSuccess(Boolean success)
                                                    {
                                                        if (success)
                                                        {
                                                            // Reloading removes the deleted row from the table
                                                            // and from the save select.
                                                            refresh();
                                                        }
                                                        else
                                                        {
                                                            setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_DELETE_FAILED());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(Throwable caught)
                                                    {
                                                        handleException(caught);       
                                                    }
                                                    
                                                });
                                                
                                            }
                                          })
                                          .build();
                            return deleteButton;
                        } 
                        else
                        {
                            return null;    
                        }
                    }
                })
                .addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_DATE())
                {
                    @Override
                    public Widget getWidget(ViewerProfileBackupClientRowData data)
                    {
                        // Uses the row's preformatted date text. The label gets the first class id
                        // so its width is sized with the rest of the date column.
                        Label label = new Label(data.getFormattedDateTimeString());
                        label.addStyleName(cssClassIdList.get(0));
                        return label;
                    }
                })
                .addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_TYPE())
                {
                    @Override
                    public Widget getWidget(ViewerProfileBackupClientRowData data)
                    {
                        // Shows the backup type's localized name, not its enum constant.
                        Label label = new Label(data.getType().getLocalizedValue());
                        label.addStyleName(cssClassIdList.get(1));
                        return label;
                    }
                })
                .addColumn(new Column<ViewerProfileBackupClientRowData>(Messages.INSTANCE.VIEWERPROFILE_BACKUP_COLUMN_DSCR())
                {
                    @Override
                    public Widget getWidget(ViewerProfileBackupClientRowData data)
                    {
                        // The description label gets the third class id, so the description column
                        // is sized as one group by FieldMeasurement.
                        Label label = new Label(data.getDescription());
                        label.addStyleName(cssClassIdList.get(2));
                        return label;
                        
                    }
                })
                .styleName("ViewerProfileBackupTable"))
                .columnStyle(0, "IconColumn")
                .columnStyle(1, "IconColumn")
                .columnStyle(2, "IconColumn")
                .build();
        
        tablePanel.add(grid);
        // Runs after the new grid is added to tablePanel, and sizes the labels that carry the
        // three class ids from cssClassIdList.
        FieldMeasurement.doSizing(cssClassIdList, 0, true);
    }
    
    private void staticInitWidgets()
    {
        // Sets both the generic "Form" style and the page-specific style in one call.
        setStyleName("Form ViewerProfileBackup");
        buildHeader();
        buildContent();
    }

    @Override
    public void refresh()
    {
        // Reloads the backups for backupOwnerId. On success it replaces the message, the table,
        // the select entries and the save button state.
        RPC.GENERAL_SERVICE.getViewerProfileBackupData(backupOwnerId , new AsyncCallback<ViewerProfileBackupPageData>()
        {

            @Override
            public void onSuccess(ViewerProfileBackupPageData data)
            {
                // A warning is shown while the list of viewer sessions is non-null and non-empty.
                // Otherwise any earlier message is cleared, including a save or delete warning
                // from before this refresh.
                if (data.getViewerSessionList() != null && data.getViewerSessionList().size() > 0) 
                {
                     setWarningMessage(Messages.INSTANCE.VIEWERPROFILE_BACKUP_MSG_VIEWERSESSIONS());
                }
                else
                {
                    clearMessage();
                }
                // order backups by creation date; the backup id keeps keys unique
                TreeMap<String, ViewerProfileBackupFileData> treeMap = new TreeMap<String, ViewerProfileBackupFileData>(); 
                for (Map.Entry<String, ViewerProfileBackupFileData> entry: data.getXmlData().getBackupMap().entrySet())
                {
                    // The key is the creation date's string form followed by the backup id.
                    // TreeMap orders such keys character by character, so dates "10" and "9" would
                    // sort as "10" first. The order is chronological only if the date text sorts
                    // that way.
                    treeMap.put(entry.getValue().getCreationDate()+entry.getKey(), entry.getValue());
                }
                
                List<ViewerProfileBackupClientRowData> list = new ArrayList<ViewerProfileBackupClientRowData>();
                KeyValueList<String, String> kvlist = new KeyValueList<String, String>();
                // Walks the sorted keys once, so the table rows and the select entries come out in
                // the same order.
                for (Map.Entry<String, ViewerProfileBackupFileData> entry: treeMap.entrySet())
                {
                    ViewerProfileBackupClientRowData rowData =  new ViewerProfileBackupClientRowData(entry.getValue());
                    list.add(rowData);
                    // The label is what the user sees in the select, and the id is what
                    // getSelected returns and saveBackupAsCustom receives.
                    kvlist.add(rowData.getComplexLabelText(), rowData.getId());
                }
                fillTable(list);
                // Removes the entries of the previous load so that deleted backups cannot remain
                // selectable.
                backupSaveSelect.clear();
                backupSaveSelect.setValue(kvlist);
                // Save is enabled only when there is at least one backup and the select reports a
                // selection after its values are set. With an empty backup map kvlist has size 0,
                // so the button is disabled.
                saveButton.setEnabled(kvlist.size() > 0 && backupSaveSelect.getSelected() != null);
            }

            @Override
            public void onFailure(Throwable caught)
            {
                // On failure the table, select and button keep whatever the last successful load
                // set.
                handleException(caught); 
            }
            
        });
    } 
}
