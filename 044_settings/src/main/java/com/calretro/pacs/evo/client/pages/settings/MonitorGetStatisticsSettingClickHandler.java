/*
 * Handles a click on a monitor setting by copying the current widget values from the base panel
 * into the setting, asking the server for graph data, and rebuilding the graph panel from the
 * reply. For each returned graph it adds a header row, a row holding the maximum value beside a
 * CSV export link, and a panel stacking a fixed background image with the graph image. Clicking a
 * graph image opens a popup with the same label, maximum text and two image URLs. Both panels are
 * supplied once through the constructor and reused on every click.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLink;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingUrlLinkEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.MonitorGraphData;
import com.calretro.pacs.modules.gwt.descriptors.settings.monitor.SettingMonitor;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * <code> SettingClickHandler </code> for monitor statistics.
 * 
 * Use setting to put graphs images into panel
 *
 */
public class MonitorGetStatisticsSettingClickHandler implements SettingClickHandler{
		
	/**
	 * Panel whose input widgets are read into the setting before each request.
	 */
	private VerticalPanel base;
	/**
	 * Output panel, emptied and refilled on every successful reply.
	 */
	private VerticalPanel graphPanel;
	
	public MonitorGetStatisticsSettingClickHandler(VerticalPanel base, VerticalPanel graphPanel) {
		this.base = base;
		this.graphPanel = graphPanel;
	}

	/* (non-Javadoc)
	 * @see com.calretro.pacs.evo.client.pages.settings.SettingClickHandler#onSettingClick(com.calretro.pacs.modules.gwt.descriptors.settings.SettingType)
	 */
	@Override
	public void onSettingClick(SettingType source) {
				
		// The cast assumes the handler is only attached to SettingMonitor sources; any other
		// SettingType throws ClassCastException here.
		final SettingMonitor settingMonitor = (SettingMonitor) source;
		// Widget values must be copied before the RPC so the server receives the user's current
		// choices, not the stale descriptor.
		SettingUIType.updateSettingFromWidget(settingMonitor, base);
		
		RPC.GENERAL_SERVICE.loadMonitorStatGraphs(settingMonitor, new AsyncCallback<SettingMonitor>() {
			@Override
			public void onSuccess(SettingMonitor result) {
				
				// Clearing happens only on success, so a failed call leaves the previous graphs
				// visible; a null or empty graph list leaves the panel empty.
				graphPanel.clear();
				
				if(result.getGraphList()!=null && result.getGraphList().size()>0) {
					
					// graphData is final so the image click handler below can capture it.
					for (final MonitorGraphData graphData : result.getGraphList()) {
						// Header
						SectionSubHeader ssh = new SectionSubHeader(graphData.getLocalizedLabel());
						KeyValuePair kvpHeader = new KeyValuePair(graphData.getLocalizedLabel(), SettingUIType.getControlWidget(ssh, null));
						kvpHeader.addStyleName(ssh.getId());
						graphPanel.add(kvpHeader);
						
						// Export Button
						final SettingUrlLink csvUrlSetting = new SettingUrlLink(SettingUrlLinkEnum.MONITORCSV.getId());
						csvUrlSetting.setButtonLabel(Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_EXPORT_BUTTON());
						csvUrlSetting.setHref(graphData.getCsvUrlText());
						Widget csvUrlWidget = SettingUIType.getControlWidget(csvUrlSetting, null);
				
						// Max
						final String maxLabelText = Messages.INSTANCE.MELVILOR_SRVINFO_MONITOR_MAXVALUE()+graphData.getMax();
						KeyValuePair kvpMaxExport = new KeyValuePair(maxLabelText, csvUrlWidget);
						graphPanel.add(kvpMaxExport);

						// Image
						FlowPanel gfp  = new FlowPanel();
						gfp.setStyleName("GraphDataPanel");
						// Background and graph image share one FlowPanel, told apart only by their
						// style names; the popup receives both URLs in the same order.
						Image graphDataBackground = new Image("/tools/graph1.gif"); 
						graphDataBackground.addStyleName("GraphDataBackground");
						gfp.add(graphDataBackground);
						
						final Image graphDataImage = new Image(graphData.getGifUrlText());
						graphDataImage.addStyleName("GraphDataImage");
						gfp.add(graphDataImage);
						graphPanel.add(gfp);
						
						// Add the click handler
						graphDataImage.addHandler(new ClickHandler() {
							
							@Override
							public void onClick(ClickEvent event) {
								// Stopping propagation and the default action keeps the click from
								// reaching enclosing widgets' handlers or the browser's default
								// behaviour.
								event.stopPropagation();
								event.preventDefault();
								MonitorGraphPopup popup = new MonitorGraphPopup(graphData.getLocalizedLabel(), maxLabelText, "/tools/graph1.gif", graphData.getGifUrlText());
								NotificationManager.notify(new Notification(popup));
							}
						}, ClickEvent.getType());
					}
				
				}
				
			}
			
			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
		
	}	
}
