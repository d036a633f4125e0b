/*
 * Writes default dashlet property files (.rec) for the session's user and one device type.
 * createDefaultDashlets builds the target directory from the session's dashlet directory and the
 * device string. It then loads the user's info through the user manager facade. getListForUser
 * picks the default descriptors for the device, and createDefaults writes one file per descriptor.
 * If the session or rights check fails, the error is printed and no file is written.
 */
package com.calretro.pacs.services.settings.service.toolbox;

import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletType;
import com.calretro.pacs.common.descriptors.settings.dashlet.DashletBase;
import com.calretro.pacs.common.descriptors.usermanager.PacsRight;
import com.calretro.pacs.common.descriptors.usermanager.Session;
import com.calretro.pacs.common.descriptors.usermanager.UserInfo;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.List;

public class DashletDefaults {
// -------------------- Private Methods ------------------------------------------------------------

    private static void createDefaults( List<DashletType> list, String dir ) {
        String name;
        for( int i = 0; i < list.size(); i++ ) {
            DashletType dt = list.get( i );
            IMProperties props = new IMProperties();
            // Each written file gets visible=true. Types that reach the default branch skip the
            // write entirely, so they never get this.
            props.setProperty( "visible", "true" );
            name = dt.dashletType.toString();

            switch( dt.dashletType ) {
            case MESSAGES:
                props.setProperty( "caption", dt.title );
                props.setProperty( "history_length", "50" );
                props.setProperty( "expiration", "25" );
                props.setProperty( "dashlet_type", "messages" );
                // Concatenation turns the numeric refresh time into text. For the phone default
                // this is 5, which becomes "5".
                props.setProperty( "refresh_time", "" + dt.refreshTime );
                break;
            case STAT:
                name = name + "_" + dt.statType.toString();
                props.setProperty( "caption", dt.title );
                props.setProperty( "display_type", dt.displayType.toString() );
                props.setProperty( "refresh_time", "" + dt.refreshTime );
                props.setProperty( "dashlet_type", "stat" );
                props.setProperty( "stat_type", dt.statType.toString() );

                // group and group_pos are written only when a group is set, so ungrouped stat
                // files carry neither key.
                if( dt.group != null ) {
                    props.setProperty( "group", dt.group );
                    props.setProperty( "group_pos", "" + dt.group_pos );
                }

                break;
            case GENERIC_TABLE:
                props.setProperty( "refresh_time", "" + dt.refreshTime );
                props.setProperty( "caption", dt.title);
                props.setProperty( "dashlet_type", "generic_table" );
                props.setProperty( "query", dt.param);
                break;
            // WEBPAGE files carry no refresh_time, unlike the other three written types.
            case WEBPAGE:
                props.setProperty( "caption", dt.title);
                props.setProperty( "dashlet_type", "webpage" );
                props.setProperty( "url", dt.param);
                break;
            default:
                // other dashlet types get no default file
                continue;
            }

            // For example, with dir "/d/desktop", a MESSAGES descriptor whose type prints as
            // MESSAGES lands at "/d/desktop/MESSAGES.rec".
            props.recWrite( dir + "/" + name + ".rec" );
        }
    }

    private static void typePhone( List<DashletType> ret ) {
        DashletType dt = new DashletType();
        dt.dashletType = DashletBase.Type.MESSAGES;
        dt.title = "Messages";
        dt.refreshTime = 5;
        ret.add( dt );
    }

    private static void typeTablet( List<DashletType> ret ) {
        DashletType dt = new DashletType();
        dt.dashletType = DashletBase.Type.MESSAGES;
        dt.title = "Messages";
        dt.refreshTime = 5;
        ret.add( dt );
    }

    /**
     * Every desktop user gets a MESSAGES dashlet that refreshes every 3. Users with the Developer
     * right also get a GENERIC_TABLE whose query comes from param.
     */
    private static void typeDesktop( UserInfo user, List<DashletType> ret ) {
        DashletType dt = new DashletType();
        dt.dashletType = DashletBase.Type.MESSAGES;
        dt.title = "Messages";
        dt.refreshTime = 3;
        ret.add( dt );
        if( user.getEffectiveRights().hasRight( PacsRight.Developer )) {
            dt = new DashletType();
            dt.dashletType = DashletBase.Type.GENERIC_TABLE;
            dt.title = "be careful";
            dt.param = "select * from Access";
            dt.refreshTime = 600000;
            ret.add( dt );
        }
    }

    /**
     * A device type other than 0, 1 or 2 matches no case and returns an empty list, so
     * createDefaults writes nothing.
     */
    private static List<DashletType> getListForUser( UserInfo user, int deviceType ) {
        List<DashletType> ret = new ArrayList<DashletType>();

        // device types: 0 desktop, 1 tablet, 2 phone
        switch( deviceType ) {
        case 0:
            typeDesktop( user, ret );
            break;
        case 2:
            typePhone( ret );
            break;
        case 1:
            typeTablet( ret );
            break;
        }
        return ret;
    }

    public static void createDefaultDashlets( int deviceType, Session session ) {
        String dashletDir = DashletToolbox.getDashletDir( session );
        // The device string is appended as a subdirectory, so each device type has its own set of
        // default files.
        dashletDir = dashletDir + "/" + DashletToolbox.getDeviceString( deviceType );
        UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get( UserManagerFacade.Caller );
        UserInfo userInfo = null;

        try {
            // The user info is needed first because the desktop defaults depend on the user's
            // effective rights.
            userInfo = userManager.getUserInfo( session.getEnvelope(), session.getUser() );
            createDefaults( getListForUser( userInfo, deviceType ), dashletDir );
        } catch( SessionException | InsufficientRightsException e ) {
            e.printStackTrace();
        }
    }
}
