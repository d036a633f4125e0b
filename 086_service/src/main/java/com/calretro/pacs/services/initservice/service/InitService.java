/*
 * Runs startup housekeeping when the service starts: it logs in as the system user, migrates XML
 * settings, drops obsolete tables that hold no rows, turns plugin user limits into usage rights,
 * makes sure groups exist and that users belong to Everyone, schedules a timeout sweep,
 * initializes effective rights and corrects a zero session timeout. start runs these steps in a
 * fixed order, mostly through the user manager facade and the envelope returned by the system
 * login. deleteTableIfEmpty and getNobody query the database directly. An exception in start skips
 * all later steps.
 */
package com.calretro.pacs.services.initservice.service;

import com.calretro.pacs.app.broker.table.internals.imtables.IMBaseFieldManagerImpl;
import com.calretro.pacs.connector.Connector;
import com.calretro.pacs.connector.Service;
import com.calretro.pacs.connector.config.ModuleType;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.calretro.pacs.modules.gwt.descriptors.widgetdata.user.UserEditData;
import com.calretro.pacs.modules.gwt.session.right.AccessList;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.user.Group;
import com.calretro.pacs.services.broadcast.SystemBroadcast;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.services.usermanager.client.interfaces.UserManagerFacade;
import com.calretro.pacs.viewer.xml.migrate.XMLMigrate;

import mellevex.imsession.IMEnv;
import mellevex.jsputil.DicomSrvToolbox;
import mellevex.jsputil.PluginToolbox;
import mellevex.jsputil.SecurityRecKey;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Initialization service.
 *   - Initialize default user groups.
 *   - Delete obsolete tables if they are empty.
 *   - Initialize timeout timer.
 *   - Initialize userEffectiveRights, if needed.
 * 
 */
public class InitService extends Service {

	@Override
	public ModuleType getType() {
		return ModuleType.INIT;
	}

	@Override
	public void start() throws Exception {
		try {
			// The facade is final so the anonymous TimerTask further down can capture it; the
			// envelope from the system login is passed to the group and user calls below.
			final UserManagerFacade userManager = (UserManagerFacade) Connector.getInstance().get(UserManagerFacade.Caller);
			Envelope envelope = userManager.loginService("system");
			System.out.println();
			System.out.println("- Settings initialization...");
			System.out.println("  Checking xml settings...");
            XMLMigrate.startMigrate();
			System.out.println("  Checking xml settings finished");

			System.out.println();


			System.out.println("  Check obsolite tables... ");
			// deleteTableIfEmpty catches its own SQLException, so one missing table does not end
			// this loop.
			for (String tableName : IMBaseFieldManagerImpl.OBSOLETETABLES) deleteTableIfEmpty(tableName);
			System.out.println("  Check obsolite tables finished. ");

			System.out.println();

			//look for plugins and set their usage limits
			System.out.println("  Checking plugins...");
			String[] plugins = PluginToolbox.getAllPlugins();
			if (plugins != null) {
				for (String pluginName : plugins) {
					System.out.print("   - " + pluginName + "... ");
					Plugin plugin = PluginToolbox.getPluginByName(pluginName);
					if (plugin == null) {
						System.out.println(" failed, because no plx file found!");
					} else {
						System.out.print("limit: "+plugin.getMaxUser()+" ...");
						// A plugin with no max user value gets no right; otherwise a right is
						// added under its short name, with its name passed for both name
						// arguments.
						if(plugin.getMaxUser() == null){
							System.out.println(" skip");
						}
						else {
							userManager.addMaxUsageRight(plugin.getShortName(), plugin.getMaxUser(), plugin.getName(), plugin.getName(), Right.RightType.PLUGIN);
							System.out.println(" done");
						}
					}
				}
			}
			System.out.println("  Checking plugins finished");

			System.out.println("  Checking groups...");
			List<Group> groups = userManager.getAllGroups(envelope);
			// A non-empty group list is treated as an existing installation: upgrade check, ensure
			// Everyone exists, then attach Everyone to users lacking it. An empty list leads to
			// creating the default groups instead.
			if(groups.size() != 0) {
				System.out.println("    Checking v7-v8 upgrade... ");
				userManager.check78Upgrade();
				System.out.println("    Checking v7-v8 upgrade finished");
				boolean found = false;
				for(Group g : groups){
					// The match is on the exact, case-sensitive id "Everyone".
					if("Everyone".equals(g.getId())){
						found = true;
						break;
					}
				}
				if(!found){
					//if "Everyone" group not found create it 
					System.out.print("    Everyone group not found, creating... ");
					Group group = new Group("Everyone");
					group.getAccessList().allow(PacsRight.AllowMultipleSessions);
					group.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
					userManager.addGroup(envelope, group);
					System.out.println("finished");
				}
				//add Everyone group for nobody users
				List<String> userIdList = getNobody();
				Group everyone = null;
				// The group is fetched only when some user needs it; with an empty list the loop
				// below does nothing.
				if(userIdList != null && userIdList.size() > 0){
					everyone = userManager.getGroupByGroupId(envelope, "Everyone");
				}
				for(String userId : userIdList){
					System.out.print("    " + userId +" user without group "+"Everyone"+" found! Adding group to user... ");
					UserEditData userEditData = userManager.getUserEditData(envelope, userId);
					// The same Everyone group object is appended to each user's groups, and
					// editUser then saves the changed data.
					userEditData.getUserInfo().getGroups().add(everyone);
					userManager.editUser(envelope, userEditData);
					System.out.println("done");
				}
				System.out.println("  Checking groups finished");
			} else {
				System.out.println("  - Creating default groups:");
				// Admin gets the rights listed below, Physician, Radiologist and Technologist get
				// none, Transcriptionist gets only Transcribe and Everyone gets only
				// AllowMultipleSessions.
				Group group = new Group("Admin");
				AccessList access = group.getAccessList();
				access.allow(PacsRight.Admin);
				access.allow(PacsRight.Archive);
				access.allow(PacsRight.Billing);
				access.allow(PacsRight.Correction);
				access.allow(PacsRight.Delete);
				access.allow(PacsRight.Edit);
				access.allow(PacsRight.ForwardExport);
				access.allow(PacsRight.Open);
				access.allow(PacsRight.Report);
				access.allow(PacsRight.Transcribe);
				access.allow(PacsRight.DicomPrint);
				access.allow(PacsRight.Scheduling);
				access.allow(PacsRight.ViewModify);
				access.allow(PacsRight.SeeLog);

				// The new groups are appended to the list returned by getAllGroups, so that list
				// must accept additions.
				groups.add(group);
				groups.add(new Group("Physician"));
				groups.add(new Group("Radiologist"));
				groups.add(new Group("Technologist"));
				group = new Group("Transcriptionist");
				group.getAccessList().allow(PacsRight.Transcribe);
				groups.add(group);
				group = new Group("Everyone");
				group.getAccessList().allow(PacsRight.AllowMultipleSessions);
				groups.add(group);
				// Groups are stored in list order, Admin first, each with the dashboard as its
				// start page.
				for (Group g : groups) {
					g.setDefaultStartPage(EPMenuContent.DASHBOARD.toString());
					userManager.addGroup(envelope, g);
					System.out.println("   - " + g.getId());
				}
				System.out.println("  Checking groups finished");
			}
			System.out.print("  Starting timeout timer... ");
			Timer timeoutTimer = new Timer();
			// The first sweep runs 60 000 ms after start and then every 60 000 ms; the timer is
			// not stored in a field.
			timeoutTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					userManager.handleTimeouts();
				}
			}, 60 * 1000L, 60 * 1000L);
			System.out.println("ok");
			
			System.out.println("  Checking userEffectiveRights...");
			userManager.checkInitUserEffectiveRights();
			System.out.println("  Checking userEffectiveRights finished");
			
			System.out.println("  Checking session timeout ... ");
			// When the setting is absent the default "60" is used, so only an explicit exact "0"
			// triggers the correction below.
			String serverLougoutTime = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,SecurityRecKey.optTimeout.toString(), "60");

			if(serverLougoutTime.equals("0") && userManager.hasUserWithMultipleSessionRight(envelope)) {

				System.out.println("    Session timeout cannot be 0 as there are users with multiple session right. Setting to 1 week.");

				String secure = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,SecurityRecKey.optSecure.toString());
				String authTypes = IMEnv.getConfigProperty(IMEnv.SECURITY_REC,SecurityRecKey.optAuthType.toString());

				// The existing secure and auth-type values are saved again; only the timeout
				// changes, to 25200, which the broadcast text calls one week.
				DicomSrvToolbox.saveSecurityRec(secure, "25200", authTypes);

				List<String> targets = new ArrayList<String>();
				// The notice goes to the "#Admin" target, sent with the session obtained from the
				// system envelope.
				targets.add("#Admin");
				Session session = userManager.sessionSignatureCheck(envelope);
				SystemBroadcast.systemBroadcast(session,"Init service", targets, new Date(), "Session timeout cannot be 0 as there are users with multiple session right. It is set to 1 week.", false);
			}
			System.out.println("  Checking session timeout finished");

		} catch (Exception e) {
			// start returns normally after printing the trace, so whoever calls it does not see
			// the failure.
			System.out.println(" failed, because:");
			e.printStackTrace();
		}
	}

	
	/**
	 * Counts the table's rows and drops the table only when the count is zero. The name is
	 * concatenated into the SQL, so entries must be plain table names. Any SQLException, including
	 * one from a table that is not there, is reported as "not exists".
	 */
	private void deleteTableIfEmpty(String tableName)
	{
		System.out.print("    " + tableName);
		try
		{
			ResultSet rs = IMEnv.getDB().createStatement().executeQuery("SELECT count(*) as sum from " + tableName);
			rs.first();
			int count = rs.getInt("sum");
			if (count>0) {System.out.println(" not empty, skipping ");return;}
			IMEnv.getDB().createStatement().execute("DROP TABLE " + tableName);
			System.out.println(" dropped ");
		}
		catch (SQLException e)
		{
			System.out.println(" not exists ");
		}
	}

	
	/**
	 * No shutdown work is done.
	 */
	@Override
	public void stop() throws Exception {
	}

	/** Returns the ids of users that are not members of the Everyone group. */
	private List<String> getNobody() {
		// The left join keeps UserGroup user ids that have no "Everyone" row. For example, a user
		// with only an Admin row is returned, while a user with Admin and Everyone rows is not.
		// Users with no UserGroup row at all never appear.
		String query = "SELECT DISTINCT a.userid FROM (select DISTINCT userid, id from UserGroup) a LEFT JOIN (select userid, id FROM UserGroup WHERE id=\"Everyone\") b ON a.userid=b.userid WHERE b.id IS NULL;";
		List<String> userList = new ArrayList<String>();
		ResultSet rs = null;
		try {
			rs = IMEnv.getDB().createStatement().executeQuery(query);
			while (rs.next()) {
				String userId = rs.getString("USERID");
				userList.add(userId);
			}
		} catch (SQLException sqle) {
			// On a database error the ids read so far are returned; the list is never null.
			Helper.ERRORLOG("InitService.getNobody", Helper.throwable2String(sqle));
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
		}
		return userList;
	}
}
