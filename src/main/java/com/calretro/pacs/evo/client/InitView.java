/*
 * Shows a full-screen startup panel, with a progress circle and a log area, whose behavior depends
 * on the exception passed in. For an InitIncompleteException it polls the init log every second,
 * turning each line's leading number into the circle's pN style and percent label and the rest
 * into log text. A null log switches to a done state and reloads the page five seconds later. For
 * a PreviousInitIncompleteException it shows a failure state with the message and the last log,
 * once. showFull puts the view on screen.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.resources.Resources;
import com.calretro.pacs.modules.gwt.exception.InitIncompleteException;
import com.calretro.pacs.modules.gwt.exception.InitServiceException;
import com.calretro.pacs.modules.gwt.exception.PreviousInitIncompleteException;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;

import java.util.List;

public class InitView extends Composite {

	FlowPanel				base		= new FlowPanel();
	HTML					initText	= new HTML();
	FlowPanel				loading		= new FlowPanel();
	FlowPanel				window		= new FlowPanel();
	Label					startupLabel = new Label("Starting up...");
	
	// Progress circle parts, styled by the circle CSS resource
	FlowPanel				circle		= new FlowPanel();
	FlowPanel				slice		= new FlowPanel();
	FlowPanel				bar			= new FlowPanel();
	FlowPanel				fill		= new FlowPanel();
	Label					percentage	= new Label();

	public InitView(InitServiceException ex)
	{
		Resources.INSTANCE.cssInitView().ensureInjected();
		Resources.INSTANCE.cssCircle().ensureInjected();
		
		base.setStyleName("InitView");
		initText.setStyleName("Log");
		loading.setStyleName("LoadingAnim");
		window.setStyleName("Window");
		// Starts at p1, and the polling callback later replaces this class list with the reported
		// percentage.
		circle.setStyleName("Circle c100 big green p1");
		slice.setStyleName("slice");
		bar.setStyleName("bar");
		fill.setStyleName("fill");
		startupLabel.setStyleName("Title");
		percentage.setStyleName("Percentage");
		
		slice.add(bar);
		slice.add(fill);
		circle.add(loading);
		circle.add(percentage);
		circle.add(slice);
		window.add(startupLabel);
		window.add(circle);
		window.add(initText);
		base.add(window);
		initWidget(base);
		
	// Any other exception, or null, leaves the static "Starting up..." view with no polling.
	if(ex instanceof InitIncompleteException)
	{
		Timer refreshTimer = new Timer() {

			@Override
			public void run()
			{
				RPC.GENERAL_SERVICE.getInitLog(new AsyncCallback<List<String>>() {

					@Override
					public void onSuccess(List<String> lines)
					{
						// A null list is taken as the signal that initialisation has finished.
						if(lines == null)
						{
							initFinished();
							return;
						}
						String fullText = "";
						String perc = "";
						// Each line is split at its first comma, and only the last line's prefix
						// survives in perc. For example, "10,Loading" then "25,Indexing" give log
						// text "Loading\nIndexing\n", circle class p25 and label "25%".
						for(String line : lines)
						{
							int commaPos = line.indexOf(',');
							perc = line.substring(0, commaPos);
							String text = line.substring(commaPos+1);
							fullText += text + "\n";
						}
						initText.setText(fullText);
						setCirclePercentage(perc);
						percentage.setText(perc + "%");
						// Scrolls to the bottom so the newest log line stays in view.
						initText.getElement().setScrollTop(initText.getElement().getScrollHeight());
					}

					// Failures are ignored, and the next timer tick simply polls again.
					@Override
					public void onFailure(Throwable caught){}
				});
			}
		};
		refreshTimer.scheduleRepeating(1000);
		// scheduleRepeating waits 1000 ms before its first run, so run() is called directly to
		// poll at once.
		refreshTimer.run();
	}
	else if(ex instanceof PreviousInitIncompleteException)
	{
		initError(((PreviousInitIncompleteException) ex).getErrorMessage());
	}
	}
	
	private void setCirclePercentage(String pc)
	{
		// Replaces every class on the circle, which is why the fixed classes are repeated
		// alongside the new pN one.
		circle.setStyleName("Circle c100 big green p"+pc);
	}
	
	private void initFinished()
	{
		percentage.setText("");
		setCirclePercentage("100");
		loading.setStyleName("Done");
		startupLabel.setText("Done.");

		Timer reloadTimer = new Timer() {

			@Override
			public void run()
			{
				Window.Location.reload();
			}
		};
		reloadTimer.schedule(5000);
	}
	
	private void initError(final String errorMsg)
	{
		percentage.setText("");
		setCirclePercentage("0");
		loading.setStyleName("Error");
		startupLabel.setText("Failure");
		
		RPC.GENERAL_SERVICE.getInitLog(new AsyncCallback<List<String>>() {

			@Override
			public void onSuccess(List<String> lines)
			{
				String fullText = errorMsg + "\nLast log:\n\n";
				for(String line : lines)
				{
					int commaPos = line.indexOf(',');
					// Here a line without a comma gives commaPos -1, and substring(0) keeps the
					// whole line.
					String text = line.substring(commaPos+1);
					fullText += text + "\n";
				}
				initText.setText(fullText);
			}

			@Override
			public void onFailure(Throwable caught)
			{
				
			}
		});
	}
	
	public void showFull()
	{
		RootLayoutPanel root = RootLayoutPanel.get();
		// Clears the root first so this view is its only child, then pins it to all four edges
		// with 0 px offsets so it fills the window.
		root.clear();
		root.add(this);
		root.setWidgetTopBottom(this, 0, Style.Unit.PX, 0, Style.Unit.PX);
		root.setWidgetLeftRight(this, 0, Style.Unit.PX, 0, Style.Unit.PX);
	}
}
