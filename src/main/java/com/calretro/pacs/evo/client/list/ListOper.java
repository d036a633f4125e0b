package com.calretro.pacs.evo.client.list;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.eptypes.Batchable;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.list.gui.TableWindow;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.evo.client.list.gui.whoom.WhoomPopup;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchParams;
import com.calretro.pacs.modules.gwt.descriptors.filter.QuickSearchUnimplemented;
import com.calretro.pacs.modules.gwt.descriptors.list.FieldOrder;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.descriptors.list.ListType;
import com.calretro.pacs.modules.gwt.descriptors.list.ToolBar;
import com.calretro.pacs.modules.gwt.descriptors.list.params.ListParams;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonConfirmation;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A base class for all operator element lists, primarily to be used for
 *  the explicit declaration lists of action buttons
 * 
 */
public abstract class ListOper 
{

		/**
		 * Set by the static ...ForType helpers before the widgets or buttons are built, so
		 * subclasses can reach the panel while they build them.
		 */
		private BasePanel basePanel;
		 /**
		  * List of columns in the row
		  */
		 private List<String> rowData;
		 /**
		  * The table and order of field names
		  * WARNING: this is a reference to the actual TYpetable fields
		  * Do not mess with them
		  */
		 private FieldOrder fields;
		 /**
		  * Tool bar
		  */
		 protected ToolBar toolbar;
		 
		 
		 /** Returns the tool bar
		  */
		 public ToolBar getToolbar()
		 {
			 return toolbar;
		 }
		 
		 
		
		
		/**
		 * Default empty constructor
		 */
		public ListOper()
		{
		}
		
		/**
		 * Non-empty constructor with toolbar
		 */
		public ListOper(ToolBar toolbar)
		{
			// A null toolbar leaves the field unchanged, which is null unless a subclass assigned
			// it first.
			if  ( toolbar != null)
			{
				this.toolbar = toolbar;
			}
			
		}
		

		/**
		 * Get expected object type of batchable operations
		 * @return batchable type
		 */
		public Batchable.Type getBatchType()
		{
			return Batchable.Type.NONE;
		}

		/** Constructs the appropriate action listener for a list action.
		 *  By default works with toolbars
		 * 
		 * @param action List action.
		 * @param object Target of the action (table row etc. May be null).
		 * @return Action listener object
		 */
		public ClickHandler getHandler(ListAction action, Batchable object)
		{
			// This default handler only reports the action as unimplemented. Subclasses override
			// it to give real behaviour, and getButton attaches whatever handler it returns.
			return new ClickHandler()
			{  
				public void onClick(ClickEvent event)
				{
					NotificationManager.notify
							(new Notification ("Unimplemented list action: " + action.getType().toString()));
				}
			};
		}
		
		/** Constructs the appropriate action listener for a non-batchable list action.
		 * 
		 * @param action List action.
		 * @return Action listener object
		 */
		public ClickHandler getHandler(ListAction action)
		{
			return new ClickHandler()
			{  
				public void onClick(ClickEvent event)
				{
					NotificationManager.notify
							(new Notification ("Unimplemented list action: " + action.getType().toString()));
				}
			};
		}
		
		
		
		/**
		 * Get top widget row. Widgets are transferred to whatever grid as they are
		 * This method must provide all buttons in that row, their object and action
		 * dependency, and their layout
		 * 
		 * @return widget representation
		 */
		public abstract List<Widget> getTopWidgets();
		
		
		/**
		 * Get top button list. This returns the same buttons as getTopWidgets does
		 * but in a button list form so the buttons can be modified before adding to
		 * the GUI
		 * @return widget representation
		 */
		public abstract List<ImageButton> getTopButtons();


		
		/**
		 * Set base panel the window is attached to
		 */
		public void setBasePanel(BasePanel basePanel)
		{
			this.basePanel = basePanel;
		}
		
		/**
		 * Get base panel the window is attached to
		 */
		public BasePanel getBasePanel()
		{
			return basePanel;
		}

		
		/**Set fields to be used throughout the row operation
		 * @param rowData row data
		 * @param fields FieldOrder reference associated with the data to be 
		 * displayed on this screen
		 */
		public void setRowData(List<String> rowData, FieldOrder fields)
		{
			this.rowData = rowData;
			this.fields = fields;
		}

		/** Returns fields to the row callbacks 
		 * @return row data
		 */
		public List<String> getRowData()
		{
			return rowData;
		}
		
		
		public FieldOrder getFields()
		{
			return fields;
		}
		
		
	
		
		
		/**
		 * Get list of objects using the given action at time.
		 * return the object that generate the action, or all previously selected objects
		 * 
		 * @return Object list
		 */
		public static Map<String,Batchable> getObjectList (Batchable object, Object eventSource)
		{
			// Keyed by object ID, so the same object can appear only once. HashMap iteration order
			// is unspecified, and getSingleRow depends on that order when it picks the "first"
			// entry.
			Map<String,Batchable> result = new HashMap<String,Batchable>();
			
			// A directly clicked object takes precedence over any popup selection.
			if (object != null)
			{
				result.put(object.getID(), object);
			}
			else
			{
				 //get source of the click and take the selection of its popup, if any
			     if ((((ImageButton)eventSource).getParent().getParent().getParent().getParent()) instanceof WhoomPopup)
			     {
			    	 // The popup's own selection map is returned as is, not copied into result.
			    	 return ((WhoomPopup)((ImageButton)eventSource).getParent().getParent().
			    			 getParent().getParent()).getSelectedObjects();
			     }
			}
			
			return result;
		}
		
		/**
		 * Get the appropriate list oper object for a specific list type
		 * @param app Application
		 * @param type List type
		 * @return List operator
		 */
		public static ListOper getOperByType (App app, ListType type)
		{
			return getOperByType(app, null, type, null);
		}
		
		
		
		/**
		 * Get the appropriate list oper object for a specific list type
		 * @param app Application
		 * @param toolbar Tool bar
		 * @param type List type
		 * @param params List parameters
		 * @return List operator, or null if the list type has none
		 */
		public static ListOper getOperByType (App app, ToolBar toolbar, ListType type, ListParams params)
		{
			
			// Returns null for any list type not listed, and a null type throws a
			// NullPointerException from the switch. Every OTHERLISTS_ variant shares a single
			// generic operator.
			switch (type)
			{
				case WORKLIST: 
				{
					return new WorklistOper(app, toolbar);
				}
				case ARCHIVE:
				{
					return new ArchiveOper(app, toolbar);
				}
				case GROUPS:
				{
					return new GroupListOper(app, toolbar);
				}
				case USERS:
				{
					return new UserAccountsOper(app, toolbar);
				}
				case DOCTYPES:
				{
					return new DoctypeOper(app, toolbar);
				}
				case FOLDERS:
				{
					return new FoldersOper(app, toolbar);
				}
				case GROUPORDERS:
				{
					return new GroupOrdersOper(app, toolbar);
				}
				case MCS:
				{
					return new McsOper(app, toolbar);
				}
				case LOGS:
				{
					return new LogsListOper(toolbar);
				}
				case TASKS:
				{
					return new TaskOper(toolbar);
				}
				case NUKEDSTUDIES:
				{
					return new NukedStudiesOper(toolbar);
				}
				case CORRECTIONS_EXPIRED:
				case CORRECTIONS_MORE:
				{
					return new CorrectionsOper(app, toolbar);
				}
				
				case OTHERLISTS_WORKLIST:
				case OTHERLISTS_ARCHIVE:
				case OTHERLISTS_GROUPS:
				case OTHERLISTS_USERS:
				case OTHERLISTS_FOLDERS:
				case OTHERLISTS_GROUPORDERS:
				case OTHERLISTS_MCS:
				case OTHERLISTS_LOGS:
				case OTHERLISTS_NUKEDSTUDIES:
				case OTHERLISTS_CORRECTIONS_EXPIRED:					
				{
					return new OtherListOper(app, toolbar);
				}
					
				default:
				{
					return null;
				}
			}
		}		
		
		
		/**
		 * Get top list of widgets transferred to whatever window as is
		 * The list may be merely a few buttons with a refresh button etc.
		 * @param app application instance
		 * @param type List type
		 * @param basePanel The base panel where the new widgets will be displayed
		 * @return  Widget list
		 */
		public static List<Widget> getTopWidgetsForType (App app, ListType type, BasePanel basePanel)
		{
			// getOperByType may return null for unsupported list types, which makes this call
			// throw a NullPointerException. Callers must pass a type that has an operator.
			ListOper lo = getOperByType(app, type);
			lo.setBasePanel(basePanel);	
			
			return lo.getTopWidgets();
		}
		
		
		/**
		 * Get all buttons of the toolbar as generic list.  
		 * Toolbar buttons can later be taken and modified individually 
		 * @param app application instance
		 * @param type List type
		 * @param basePanel The base panel where the new widgets will be displayed
		 * @return list of imagebuttons toolbar will be filled with
		 */
		public static List<ImageButton> getTopButtonsForType (App app, ListType type, BasePanel basePanel)
		{
			// Same precondition as getTopWidgetsForType: the type must map to a non-null operator.
			ListOper lo = getOperByType (app, type);
			lo.setBasePanel(basePanel);	
			
			return lo.getTopButtons();
		}
		
		
		/**
		 * Get object type of batchable operations
		 * @param listType Type of list
		 * @return batchable type
		 */
		public static Batchable.Type getBatchableTypeForListType (ListType listType)
		{
			// This is kept separately from getOperByType, so the two switches have to be updated
			// together when list types are added.
			switch (listType)
			{
				case WORKLIST:
				{
					return Batchable.Type.WORKLISTELEM;
				}
				
				
				//Generic list
				case OTHERLISTS_WORKLIST:
				case OTHERLISTS_ARCHIVE:
				case OTHERLISTS_FOLDERS:
				case OTHERLISTS_GROUPORDERS:
				case OTHERLISTS_MCS:
				case OTHERLISTS_LOGS:
				case OTHERLISTS_NUKEDSTUDIES:
				case OTHERLISTS_CORRECTIONS_EXPIRED:
				{
					return Batchable.Type.OTHERLISTELEM;
				}
				
				
				case ARCHIVE:
				{
					return Batchable.Type.ARCHIVEELEM;
				}
				case GROUPORDERS:
				{
					return Batchable.Type.GROUPORDER;
				}
				case OTHERLISTS_GROUPS:
				{
					return Batchable.Type.GROUPS;
				}
				case OTHERLISTS_USERS:
				{
					return Batchable.Type.USERACCOUNT;
				}
				case MCS:
				{
					return Batchable.Type.MCSELEM;
				}
				case TASKS:
				{
					return Batchable.Type.TASK;
				}
				case CORRECTIONS_EXPIRED:
				{
					return Batchable.Type.CORRECTION;
				}
				case FOLDERS:
				{
					return Batchable.Type.FOLDER;
				}
					
				
				
				case CORRECTIONS_MORE:
				{
					return Batchable.Type.NONE; //Should not have corrections in more
				}
				default:
				{
					return Batchable.Type.NONE;
				}
			}
			
		}
		
		
		
		
		/** Get button with the appropriate title (hovertext) and function
		 * related to the column width
		 * @param la List action.
		 * @param db Target of the action (table row etc. May be null)
		 */
		public ImageButton getButton(ListAction la, TableRow db)
		{
			return getButton (la, db, null);
		}
		
		
		
		/** Get button with the appropriate title (hovertext) and function
		 * related to the column width
		 * 
		 * @param la List action.
		 * @param db Target of the action (table row etc. May be null)
		 * @param actionDescription Confirmation text; if null no confirmation is asked
		 */
		public ImageButton getButton(ListAction la, TableRow db, String actionDescription)
		{
			ImageButton button;
			// A non-null description, even an empty one, produces a confirmation button in place
			// of a plain one.
			if (actionDescription==null)
			{
				button =  new ImageButton (la.getImageButtonType(), 
							la.getType().getHoverText());
			}
			else
			{
				button = new ImageButtonConfirmation (la.getImageButtonType(), 
						la.getType().getHoverText());
				((ImageButtonConfirmation)button).setActionDescription(actionDescription);
			}
			
			 
			// A TableRow is passed where a Batchable is expected, so the Batchable overload of
			// getHandler is the one chosen, not the single-argument one.
			ClickHandler clickEvent= getHandler (la, db);
			// An overriding getHandler may return null to leave the button without a click action.
			if (clickEvent!=null)
				button.addClickHandler(clickEvent);
			
			return button;
		}
		
		/**
		 * Get TableRow for operations working on a single row.  The clicked object
		 * is used if given, otherwise the first object selected in the popup of the
		 * event source.
		 * 
		 * @param action Action that is executed
		 * @param object The object clicked on
		 * @param eventSource The source of the event
		 * @return The first TableRow found, or null if the first item is not a TableRow or nothing was found.
		 */
		protected TableRow getSingleRow(ListAction action, Batchable object, Object eventSource)
		{
			Map<String, Batchable> objects = getObjectList(object, eventSource);
			
			if (objects.size()<1)
			{
				Debug.console("No items were selected for single target operation "+action.getType().name());
				return null;
			}
			else if (objects.size()>1)
			{
				Debug.console("Multiple items were selected for single target operation "+action.getType().name()+" Execute it on the first one.");	
			}
			
			// When several objects are selected, the "first" is whatever the HashMap iterator
			// yields first, so the row chosen is unspecified.
			Batchable selectedItem = objects.entrySet().iterator().next().getValue();
			if (selectedItem instanceof TableRow)
			{
				return (TableRow) selectedItem;
			}
			else
			{
				Debug.console("First selected item is not a visible table row for single target operation "+action.getType().name());
				return null;
			}
		}
		
		
		/**
		 * Get row id of the operated row
		 * @return row id or null (default) if unimplemented
		 */
		public String getRowId()
		{
			return null;
		}
		/**
		 * Get name to be put on confirmation dialogs of the object
		 * @return name
		 */
		public String getPrimaryDisplayName()
		{
			return "";
		}
		
		/**
		 * Get the column name which has the value of the primary display name
		 * @return name
		 */
		public String getPrimaryDisplayColId()
		{
			return null;
		}
		
		
		/**
		 * Get name to be put on confirmation dialogs of the object
		 * Default is empty String
		 * @return name
		 */
		public String getSecondaryDisplayName()
		{
			return "";
		}
		
		/**
		 * Get the column name which has the value of the secondary display name
		 * @return name
		 */
		public String getSecondaryDisplayColId()
		{
			return null;
		}
		
		/**
		 * Get params describing the quick search options (if any).
		 * Default implementation does not support quick search (QuickSearchUnimplemented)
		 * @return params
		 */
		public QuickSearchParams getQuickSearchParams()
		{
			return new QuickSearchUnimplemented();
		}
		
		
		/**
		 * Execute operation just before the list operation starts generating its result
		 * Default implementation do nothing and should be overriden if it is required
		 */
		public void onGenerateResultStart()
		{
			//Not implemented by default
		}
		
		
		/**
		 * Execute operation just after the list operation generates its result.
		 * Default implementation do nothing and should be overriden if it is required
		 * @param tableWindow  Window of the table that is connected to the list over which this operation was executed
		 */
		public void onGenerateResultCompleted(TableWindow tableWindow)
		{
			//Not implemented by default
		}
		
		/**
		 * Register rowrefresh to be executed when list generation is complete
		 * @param row
		 */
		public void registerRowRefresh(TableRow row)
		{
			//Not implemented by default
		}
	}
