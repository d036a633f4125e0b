package mellevex.types.number;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.util.Helper;

public class IMTypeIMSZ extends IMTypeNumber{

	/**
	 * Return SQL clause that should be added in the query when filtering with
	 * this type of fields. That clause is added in query's WHERE
	 * and has the "AND" format.
	 *
	 * @param session the Session
	 * @param vr the Value representation
	 * @param dbNames contains the the database names to use for a field, IE:
	 * 'table.ASNUMIM,table.RSNUMIM'
	 * @param v the string representing filter string from the user
	 * @param calcField Is this a calculated field?; if so, using actual database
	 * field can lead to wrong result!
	 * @return expanded SQL clause
	 */
	public String filterSQLClauseAND(Session session, String vr, String dbNames, String v, boolean calcField) {
		StringBuilder res = new StringBuilder();

		if (dbNames == null || dbNames.length() == 0){
			Helper.ERRORLOG("IMTypeIMSZ database names argument is empty. Filtering on '"+v+"' will be ignored.");
			// An always-true condition keeps the surrounding WHERE valid when the filter is
			// skipped.
			res.append(" AND 1=1"); //Return always true condition
		}else{
			// Each column gets its own AND clause, so the value has to match on every listed
			// column.
			String[] dbNameArray = dbNames.split(",");
			if (v == null || v.length() == 0){
				Helper.ERRORLOG("IMTypeIMSZ filter condition is empty. Filter will be ignored.");
				res.append(" AND 1=1"); //Return always true condition
			}else{
				for (String dbName : dbNameArray) {
					res.append(super.filterSQLClauseAND(session, vr, dbName, v, calcField));
				}
			}
		}

		String resultSQL = res.toString();
		Helper.DEBUG("IMTypeIMSZ.filterSQLClauseAND: " + resultSQL);

		return resultSQL;
	}
}
