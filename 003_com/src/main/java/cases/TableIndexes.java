/*
 * Collects, for one table name, a list of index entries, each holding its column names. Each call
 * to addIndexName adds one index and column pair, reusing the entry with the same index name so
 * that the columns of one index gather in one TableIndexAndColums. The four-argument form also
 * records whether the index is unique and its type. equals also accepts a plain String and
 * compares it with the table name.
 */
package cases;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store all index  names and their fields for a
 * given table name in a list.
 */
class TableIndexes {

	private String strTableName;

	private List<TableIndexAndColums> listIndexAndColumnNames;

	/**
	 * initializes the list for index and column names
	 * 
	 * @param strTableName
	 */
public TableIndexes(String strTableName){
		this.strTableName = strTableName;
		listIndexAndColumnNames = new ArrayList<TableIndexAndColums>();
	}

    /**
     * Appends without checking names, so an index added here can later share a name with one added
     * through addIndexName.
     */
    public void addIndex( TableIndexAndColums tableIndex )
    {
	listIndexAndColumnNames.add( tableIndex );
    }

	/**
	 * adds new entry for index and field name into list
	 * 
	 * @param strIndexName
	 * @param strColumnName
	 */
	public TableIndexAndColums addIndexName(String strIndexName, String strColumnName){
		
		TableIndexAndColums tiac = null;
		
		// When the list is empty, the entry is created and appended without a name search.
		if (listIndexAndColumnNames.size()==0 ) {
			tiac = new TableIndexAndColums( strIndexName);
			tiac.addTableColumnName(strColumnName);
			listIndexAndColumnNames.add(tiac);
		} else {
			int tableIndexesIndex = -1;
			// The loop does not stop at a match, so if names repeat, the last match is the one
			// used.
			for(int i=0; i<listIndexAndColumnNames.size(); i++){
				if(listIndexAndColumnNames.get(i).getStrTableIndexName().equals(strIndexName)){
					tableIndexesIndex = i;
				}
			}
			
			if(tableIndexesIndex != -1){
				tiac = listIndexAndColumnNames.get(tableIndexesIndex);
			} else {
				tiac = new TableIndexAndColums(strIndexName);
			}
			
			// A column is recorded only once for each index.
			if(!tiac.getListTableColumnNames().contains(strColumnName)){
				tiac.addTableColumnName(strColumnName);
			}
			
			if(tableIndexesIndex==-1){
				listIndexAndColumnNames.add(tiac);
			}
		}
	    return tiac;
	}

	/**
	 * A non-unique flag of "0" marks the index as unique, while "1", null or any other value
	 * leaves it non-unique. Because the properties are set on every call, the values from the last
	 * call for an index are the ones kept.
	 */
	public void addIndexName(String strIndexName, String strColumnName, String strNonUnique, String strIndexType) {
	    boolean isUnique = false;
		TableIndexAndColums tiac;
		tiac = addIndexName(strIndexName, strColumnName);
		if( tiac!=null){
		    if( strNonUnique!=null && strNonUnique.length()==1 ){
			if( strNonUnique.equals("0") ) {
			    isUnique = true;
			}else if( strNonUnique.equals("1") ) {
			    isUnique = false;
			}
		    }
			tiac.setIndexProperties(isUnique, strIndexType);
		}
	}

	public String getStrTableName(){
		return strTableName;
	}

    public List<TableIndexAndColums> getListIndexAndColumnNames()
    {
	return listIndexAndColumnNames;
    }


	/**
	 * A String is compared with the table name, and any other object falls back to Object's
	 * equality.
	 */
	public boolean equals(Object obj){
		if( obj instanceof String ) {
			String strObj = (String) obj;
			return strTableName.equals(strObj);
		} else {
			return super.equals(obj);
		}
	}

	/**
	 * 
	 * @return returns all table names and indexes with their columns as
	 *         string.
	 */
	public String toString(){

		// Puts a newline between index entries but not before the first one.
		boolean isPrefixNeeded = false;
		StringBuffer sbResult = new StringBuffer();
		
		sbResult.append("\ntable name: " + strTableName);
		sbResult.append("\nindex names:\n");
		
		for(TableIndexAndColums indexNameAndColumnsName : listIndexAndColumnNames){
			if(!isPrefixNeeded){
				isPrefixNeeded = true;
			} else {
				sbResult.append("\n");
			}
			sbResult.append(indexNameAndColumnsName);
		}
		return sbResult.toString();
	}
}
