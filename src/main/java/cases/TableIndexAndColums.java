/*
 * Holds one index of a table: its name, its column names in the order they were added, a
 * uniqueness flag and an optional index type. TableIndexes creates and fills these, and toString
 * renders one as a single line.
 */
package cases;

import java.util.ArrayList;
import java.util.List;

class TableIndexAndColums {
	private String strTableIndexName;
	private List<String> listTableColumnNames;
	private boolean isUnique;
	private String strIndexType;
	
	/**
	 * A new index is not unique and has no type until setIndexProperties is called.
	 */
	public TableIndexAndColums(String strTableIndexName) {
		this.strTableIndexName = strTableIndexName;
		listTableColumnNames = new ArrayList<>();
		isUnique = false;
		strIndexType = null;
	}
	
	public void setIndexProperties(boolean isUnique, String strIndexType) {
		this.isUnique = isUnique;
		this.strIndexType = strIndexType;
	}
	
	public void addTableColumnName(String strTableColumnName) {
		listTableColumnNames.add(strTableColumnName);
	}
	
	public String getStrTableIndexName() {
		return strTableIndexName;
	}

    /**
     * Returns the live list, so callers' changes alter this index. TableIndexes relies on it for
     * its duplicate-column check.
     */
    public List<String> getListTableColumnNames() {
    	return listTableColumnNames;
    }
    
    public boolean isUnique() {
    	return isUnique;
    }
    
    public String getStrIndexType() {
    	return strIndexType;
    }
	
	/**
	 * Gives this index's name if the column belongs to it, and null otherwise.
	 */
	public String getTableIndexName(String strTableColumnName) {
		if (listTableColumnNames.contains(strTableColumnName)) {
			return strTableIndexName;
		}
		return null;
	}

	/**
	 * For example, index "IX" on columns A and B, unique, with type "BTREE", renders as "IX ( A B
	 * ) unique| index type BTREE".
	 */
	public String toString() {
		StringBuffer sbResult = new StringBuffer();
		sbResult.append(strTableIndexName + " ( ");
		for(String strColumnName : listTableColumnNames) {
			sbResult.append(strColumnName).append(" ");
		}
		sbResult.append(") ");
		sbResult.append(isUnique ? "" : "not ").append("unique");
		if (strIndexType != null) {
			sbResult.append("| index type ").append(strIndexType);
		}
		return sbResult.toString();
	}
}
