/*
 * Static helpers for the device pages: they show validation errors as bubbles next to widgets,
 * open the post-edit task confirmation when needed, and hand out lazily created popup contents.
 * Each popup content is a single shared instance kept in a public static field, so every caller
 * reuses and reconfigures the same object.
 */
package com.calretro.pacs.evo.client.pages.devices;

import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.devices.dotcom.FarmEnablePopupContent;
import com.calretro.pacs.evo.client.pages.devices.edit.DeviceEditPopupContent;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.types.ToDo;
import com.google.gwt.dom.client.Element;

import java.util.List;
import java.util.Set;

public class DeviceUtils
{
	public static DeviceTodoPopupContent todoPopupContent;
	public static DeviceEnablePopupContent enablePopupContent;
	public static DeviceEditPopupContent editPopupContent;
	public static FarmEnablePopupContent farmEnablePopupContent;


	public static void createErrorBubble ( String errorMsg, Element element )
	{
		BubblePopup popup = new BubblePopup ();
		popup.setWidget ( Builder.Label ( errorMsg ).build() );
		popup.addStyleName ( "Error" );
		popup.showRelativeToElement ( element );
	}


	/**
	 * Shows only the first validation error, anchored to the widget's element, and returns false;
	 * an empty error list returns true with no popup.
	 */
	public static boolean validateWidget ( ValueWidget nw )
	{
		List<String> errors = nw.validate ();
		if ( !errors.isEmpty () )
		{
			createErrorBubble ( errors.get ( 0 ), nw.getElement () );
			return false;
		}
		return true;
	}

	/**
	 * Stops at the first task that needs confirmation and passes the whole set, not only the tasks
	 * that need confirmation, to the popup; if no task needs confirmation, nothing is shown. The
	 * popup is reset to loading, then notified, then filled.
	 */
	public static void handleTodosGUI ( Set<ToDo> result )
	{
		// show the confirmation popup once if any todo needs confirmation
		for ( ToDo todo : result )
		{
			if ( !todo.isConfirmNeeded () )
				continue;

			DeviceTodoPopupContent content = getTodoPopupContent ();
			content.resetToLoading ();
			NotificationManager.notify ( new Notification ( content ) );
			content.loadCompleted ( result );
			break;
		}
	}


	public static DeviceTodoPopupContent getTodoPopupContent () {
		if ( todoPopupContent == null )
			todoPopupContent = new DeviceTodoPopupContent();

		return todoPopupContent;
	}

	public static DeviceEnablePopupContent getEnablePopupContent () {
		if ( enablePopupContent == null )
			enablePopupContent = new DeviceEnablePopupContent();

		return enablePopupContent;
	}

	public static FarmEnablePopupContent getFarmEnablePopupContent () {
		if ( farmEnablePopupContent == null )
			farmEnablePopupContent = new FarmEnablePopupContent();

		return farmEnablePopupContent;
	}

	public static DeviceEditPopupContent getEditPopupContent ( boolean addNewDevice ) {
		if ( editPopupContent == null )
			editPopupContent = new DeviceEditPopupContent();

		// Set on every call because the instance is shared, so the flag from a previous caller
		// never carries over.
		editPopupContent.setAddNewDevice ( addNewDevice );

		return editPopupContent;
	}
}
