/*
 * Collects the indexes of one table, keyed by index name, from rows of one index name and one
 * column name each. Rows that name the same index are merged into one TableIndexAndColums entry
 * with the columns in arrival order, and the four-argument form also sets uniqueness and type.
 * toString lists the table and then one line per index.
 */
package cases;

import java.util.ArrayList;
import java.util.List;

class TableIndexes {
	private String strTableName; 
	private List<TableIndexAndColums> listIndexAndColumnNames;
	
	public TableIndexes(String strTableName) {
		this.strTableName = strTableName;
		listIndexAndColumnNames = new ArrayList<>();
	}
	
	public void addIndex(TableIndexAndColums tableIndex) {
		listIndexAndColumnNames.add(tableIndex);
	}
	
	/**
	 * Finds the entry by name, or creates and appends one, and then adds the column unless it is
	 * already there. If names repeat in the list, the last match wins. The result is never null.
	 * For example, rows (IX,A), (IX,B), (IX,A) yield one entry IX with columns [A, B].
	 */
	public TableIndexAndColums addIndexName(String strIndexName, String strColumnName) {
		TableIndexAndColums tiac = null;
		if (listIndexAndColumnNames.size() == 0) {
			tiac = new TableIndexAndColums(strIndexName);
			tiac.addTableColumnName(strColumnName);
			listIndexAndColumnNames.add(tiac);
		} else {
			int tableIndexesIndex = -1;
			for(int i = 0; i < listIndexAndColumnNames.size(); i++) {
				if (listIndexAndColumnNames.get(i).getStrTableIndexName().equals(strIndexName)) {
					tableIndexesIndex = i;
				}
			}
			
			if (tableIndexesIndex != -1) {
				tiac = listIndexAndColumnNames.get(tableIndexesIndex);
			} else {
				tiac = new TableIndexAndColums(strIndexName);
			}
			
			if (!tiac.getListTableColumnNames().contains(strColumnName)) {
				tiac.addTableColumnName(strColumnName);
			}
			
			if (tableIndexesIndex == -1) {
				listIndexAndColumnNames.add(tiac);
			}
		}
		return tiac;
	}
    
    /**
     * Only the one-character flag "0" means unique. "1", null or any other value leaves it not
     * unique. The properties are overwritten on every row, so the last row for an index decides
     * its flag and type.
     */
    public void addIndexName(String strIndexName, String strColumnName, String strNonUnique, String strIndexType) {
		boolean isUnique = false;
		TableIndexAndColums tiac = addIndexName(strIndexName, strColumnName);
		if (tiac != null) {
			if ((strNonUnique != null) && (strNonUnique.length() == 1)) {
			    if (strNonUnique.equals("0")) {
			    	isUnique = true;
			    } else if (strNonUnique.equals("1")) {
			    	isUnique = false;
			    }
			}
			tiac.setIndexProperties(isUnique, strIndexType);
		}
    }
    
    public String getStrTableName() {
		return strTableName;
	}
    
    public List<TableIndexAndColums> getListIndexAndColumnNames() {
		return listIndexAndColumnNames;
	}
    
    /**
     * A String argument is compared with the table name. Any other argument uses Object equality.
     */
    @Override
    public boolean equals(Object obj) {
    	boolean isResult = super.equals(obj);
    	if (obj instanceof String) {
    		String strObj = (String)obj;
			return this.strTableName.equals(strObj);
		}
    	return isResult;
    }
    
    public String toString() {
    	boolean isPrefixNeeded = false;
    	StringBuffer sbResult = new StringBuffer();
    	sbResult.append("\ntable name: " + strTableName);
    	sbResult.append("\nindex names:\n");
    	// The flag puts a newline between entries, so there is none before the first entry or
    	// after the last.
    	for(TableIndexAndColums indexNameAndColumnsName : listIndexAndColumnNames) {
    		if (!isPrefixNeeded) {
    			isPrefixNeeded = true;
    		} else {
    			sbResult.append("\n");
    		}
    		sbResult.append(indexNameAndColumnsName);
    	}
    	return sbResult.toString();
    }
}
