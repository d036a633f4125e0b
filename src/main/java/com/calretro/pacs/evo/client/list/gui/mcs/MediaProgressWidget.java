/*
 * Table cell that shows a media job's progress as a bar and, once the job reports a final state,
 * replaces the bar with an action button for the row. setValue takes the status text: "DONE" swaps
 * in the media download button, "ERROR" swaps in the error log button, and anything else is read
 * as a value for the bar. After a button has been placed, later values are ignored.
 */
package com.calretro.pacs.evo.client.list.gui.mcs;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.ListActionFactory;
import com.calretro.pacs.evo.client.list.McsOper;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.list.ListAction;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.progressbar.ProgressBar;
import com.calretro.pacs.modules.gwt.nyui.client.resources.Resources;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

public class MediaProgressWidget extends Composite {
    private App app;

    private TableRow tableRow;

    private FlowPanel base;
    private com.calretro.pacs.modules.gwt.nyui.client.progressbar.ProgressBar progressBar;
    ImageButton button;

    public MediaProgressWidget( App app, TableRow tableRow ) {
        this.app = app;
        this.tableRow = tableRow;
        
        // The progress bar styles must be injected before the bar is rendered.
        Resources.INSTANCE.cssProgressBar().ensureInjected();
        base = new FlowPanel();
        base.addStyleName( "ProgressCell" );
        progressBar = new ProgressBar();
        progressBar.setValue( 0 );
        base.add( progressBar );
        // A null button marks the cell as still showing progress.
        button = null; 
        initWidget( base );
    }

    public void setValue( String newValue ) {
        // Once a final state has produced a button, further updates are dropped, so the bar never
        // comes back.
        if( button != null ) {
            return;
        }

        // Matching ignores case, so "done" and "Done" also finish the cell.
        if( "DONE".equalsIgnoreCase( newValue ) ) {
            McsOper op = new McsOper(app);
            ListAction action = ListActionFactory.get( ListAction.ActionType.MEDIA_DOWNLOAD );
            button = op.getButton(action,tableRow);
            button.setEnabled( true );
            base.remove( progressBar );
           base.add( button );
        } else if( "ERROR".equalsIgnoreCase( newValue ) ) {
            McsOper op = new McsOper(app);
            ListAction action = ListActionFactory.get( ListAction.ActionType.MEDIA_ERROR_LOG );
            button = op.getButton(action,tableRow);
            button.setEnabled( true );
            base.remove( progressBar );
            base.add( button );
        } else {
            // Text that is not an integer, including null, falls back to 0; for example "42" sets
            // 42 and "abc" sets 0.
            int value = 0;
            try {
                value = Integer.parseInt( newValue );
            } catch ( Throwable t ) {
            }
            progressBar.setValue( value );
        }
    }

}
