/*
 * Writes a user's default dashlet records for one device type. createDefaultDashlets finds the
 * user's dashlet directory for the device, fetches the user's info, and builds a list of dashlet
 * descriptions for that device. createDefaults then turns each description into a property set and
 * writes it as a ".rec" file. In the shown code, each known device type gets one messages dashlet,
 * and only its refresh time differs. An unknown device type yields an empty list and writes
 * nothing.
 */
package com.calretro.pacs.toolbox;

import com.calretro.pacs.connector.Caller;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletProperties;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletType;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletTypeEnum;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.UserInfo;
import com.calretro.pacs.modules.gwt.exception.usermanager.InsufficientRightsException;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;

import mellevex.users.UserFile;
import mellevex.util.Helper;
import mellevex.util.IMProperties;
import mellevex.util.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;

public class DashletDefaults {

  private static final String LOGID = "DashletDefaults";

  /**
   * Every written dashlet gets visible, caption and type properties, plus properties specific to
   * its type. The file name is the type's string form, so a second description of the same
   * non-stat type writes to the same file.
   */
  private static void createDefaults(List<DashletType> list,UserFile dir){
    for (int i = 0; i < list.size(); i++) {
      DashletType dt = list.get(i);
      String name = dt.dashletType.toString();
      IMProperties props = new IMProperties();
      // The visible default depends on both the dashlet type and the stat type.
      props.setProperty( DashletProperties.VISIBLE.propertyKey(), DashletProperties.VISIBLE.getDefaultValue(dt.dashletType,dt.statType));
      props.setProperty( DashletProperties.CAPTION.propertyKey(), dt.title);
      props.setProperty( DashletProperties.DASHLET_TYPE.propertyKey() , dt.dashletType.propertyValue());

      switch(dt.dashletType){
        case MESSAGES: {
          props.setProperty( DashletProperties.HISTORY_LENGTH.propertyKey(), DashletProperties.HISTORY_LENGTH.getDefaultValue(dt.dashletType,dt.statType));
          props.setProperty( DashletProperties.EXPIRATION.propertyKey(),  DashletProperties.EXPIRATION.getDefaultValue(dt.dashletType,dt.statType));
          // The refresh time is stored as text; for example, 3 becomes "3".
          props.setProperty( DashletProperties.REFRESH_TIME.propertyKey(),  "" + dt.refreshTime);
        }
        break;
        case STAT: {
          // Adds "_" and the stat type to the file name, so stat dashlets with different stat
          // types get separate files.
          name += "_" + dt.statType.toString();
          props.setProperty( DashletProperties.DISPLAY_TYPE.propertyKey(), dt.displayType.propertyValue());
          props.setProperty( DashletProperties.REFRESH_TIME.propertyKey(),  "" + dt.refreshTime);
          props.setProperty( DashletProperties.STAT_TYPE.propertyKey(), dt.statType.propertyValue());
          // The group and its position are written only when a group is set.
          if(dt.group!=null){
            props.setProperty( DashletProperties.GROUP.propertyKey(), dt.group);
            props.setProperty( DashletProperties.GROUP_POS.propertyKey(), ""+dt.group_pos);
          }
        }
        break;
        case GENERIC_TABLE:{
          props.setProperty( DashletProperties.REFRESH_TIME.propertyKey(),  "" + dt.refreshTime);
          props.setProperty( DashletProperties.QUERY.propertyKey(), dt.param);
        }
        break;
        case WEBPAGE:{
          props.setProperty( DashletProperties.URL.propertyKey(), dt.param);
        }
        break;
        case LOGVIEWER:
          // A log viewer keeps only the common properties but is still logged and written.
          break;
        case MONITOR:{
          props.setProperty( DashletProperties.REFRESH_TIME.propertyKey(),  "" + dt.refreshTime);
          props.setProperty( DashletProperties.HISTORY_LENGTH.propertyKey(), DashletProperties.HISTORY_LENGTH.getDefaultValue(dt.dashletType,dt.statType));
        }
        break;
        case VERSION:{
          props.setProperty( DashletProperties.VERSIONLIST.propertyKey(),  "");
        }
        break;

        default:
          // For types not listed, continue skips the log line and the file write.
          continue;
      }
      Helper.INFOLOG(LOGID, "Default dashlet for type:"+dt.dashletType.toString()+" name:"+dt.title+" properties:"+props);
      
      UserFile file = dir.resolve(name + ".rec");
      // When prepareForWrite returns false, the record is silently not written.
      if (file.prepareForWrite()) {
        props.recWrite(file.toString());
      }
    }
  }



  private static void typeDesktop( UserInfo user,  List<DashletType> ret){
    DashletType dt = new DashletType();
    dt.dashletType = DashletTypeEnum.MESSAGES;
    dt.title = LocalizedMessage.getSimpleMessage("DASHBOARD_SELECT_DASHLET_MESSAGES");
    // Desktop messages refresh every 3, against 5 on tablet and phone.
    dt.refreshTime = 3;
    ret.add(dt);
  }

  // Tablet dashboard
  private static void typeTablet( List<DashletType> ret){
    DashletType dt = new DashletType();
    dt.dashletType = DashletTypeEnum.MESSAGES;
    dt.title = LocalizedMessage.getSimpleMessage("DASHBOARD_SELECT_DASHLET_MESSAGES");
    dt.refreshTime = 5;
    ret.add(dt);
  }

  // Phone dashboard
  private static void typePhone(List<DashletType> ret){
    DashletType dt = new DashletType();
    dt.dashletType = DashletTypeEnum.MESSAGES;
    dt.title = LocalizedMessage.getSimpleMessage("DASHBOARD_SELECT_DASHLET_MESSAGES");
    dt.refreshTime=5;
    ret.add(dt);
  }

  // Device types: 0 = desktop, 1 = tablet, 2 = phone
  private static List<DashletType> getListForUser( UserInfo user, int type){
    List<DashletType> ret = new ArrayList<DashletType>();

    // Any value other than 0, 1 or 2 leaves the list empty, so no records are written.
    switch(type){
      case 0:{
        typeDesktop(user, ret);
      }
      break;
      case 1:{
        typeTablet(ret);
      }
      break;
      case 2:{
        typePhone(ret);
      }
      break;
    }

    return ret;
  }

 public static void createDefaultDashlets( int deviceType, Envelope env, String userId){
    // The device string picks a subdirectory under the user's dashlet directory.
    UserFile dashletDir = DashletToolbox.getDashletDir(userId).resolve(DashletToolbox.getDeviceString(deviceType));
    // The user manager is fetched from the connector singleton and cast to its facade type.
    UserManagerFacade userManager = (UserManagerFacade)(Connector.getInstance()).get(UserManagerFacade.Caller);
    try {
      UserInfo userInfo = userManager.getUserInfo(env, userId);
      createDefaults(getListForUser(userInfo, deviceType),dashletDir);
    } catch (SessionException | InsufficientRightsException | NotFoundException e) {
      Helper.defaultCatch(e);
    }
  }

}
