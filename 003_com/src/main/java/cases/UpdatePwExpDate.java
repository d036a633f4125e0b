/*
 * One-off conversion that removes every '.' from USERPWEXPDATE in the access table named by
 * ACCESSTBL, touching only values that contain a dot. It prints the number of changed rows, and an
 * SQL error is only logged.
 */
package cases;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.SQLException;

public class UpdatePwExpDate {

    public static void main(String[] args) {

	String query = "Update "+IMEnvBase.getEnv("ACCESSTBL")+" set USERPWEXPDATE = REPLACE(USERPWEXPDATE, '.', '') where USERPWEXPDATE LIKE '%.%'";

	Helper.DEBUG("UpdatePwExpDate query:" + query);
	try {

	    int updateCnt = IMEnv.getDB().createStatement().executeUpdate( query );

	    System.out.println(updateCnt + " password expiration dates were converted");

	}catch (SQLException e){
	    Helper.ERRORLOG("Exception:" + Helper.throwable2String(e));
	    
	}
    }//main
    
}
