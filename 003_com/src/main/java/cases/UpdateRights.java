/*
 * Upgrades user rights from version 0 to 1. It reads RIGHTSVERSION from Env, using 0 when there is
 * no row, and below 1 it appends 'JK' to every RIGHTS value that contains 'R'. It then sets the
 * version to 1. Any SQL error prints the failing statement and exits with status 1.
 */
package cases;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UpdateRights {

public static void main(String[] args) {
    String sql = "";
    
    try {
	sql = "select RIGHTSVERSION from Env";
	ResultSet rs = IMEnv.getDB().createStatement().executeQuery(sql);
	int currentVer = 0;
	if (rs.next()) {
	    currentVer = rs.getInt("RIGHTSVERSION");
	}
	// this scrips is only designed to be run to upgrade rights from 0 to 1
	if (currentVer<1)  {
	    System.out.print("Upgrading rights to level 1...");
	    sql = "update "+IMEnvBase.getEnv("ACCESSTBL")+" set RIGHTS=CONCAT(RIGHTS,'JK') where RIGHTS like '%R%'";
	    IMEnv.getDB().createStatement().executeUpdate(sql);
	    // Runs after the JK update, and the NOT LIKE '%T%' test keeps T from being appended twice.
	    sql = "update "+IMEnvBase.getEnv("ACCESSTBL")+" set RIGHTS=CONCAT(RIGHTS,'T') where RIGHTS like '%R%' and not RIGHTS like '%T%'";
	    IMEnv.getDB().createStatement().executeUpdate(sql);
	    System.out.println(" done.");
	}
	// now update RIGHTSVERSION
	sql = "update Env set RIGHTSVERSION=1";
	IMEnv.getDB().createStatement().executeUpdate(sql);
    } catch(SQLException e) {
	System.out.println("\nThe query/update \""+sql+"\" caused: "+Helper.toString(e));
	Helper.ERRORLOG("The query/update \""+sql+"\" caused: "+Helper.toString(e));
	System.exit(1);
    } 
  }  
}
