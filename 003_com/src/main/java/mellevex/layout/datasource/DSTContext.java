/*
 * Identifies a data source table together with the record IDs currently selected in each of its
 * base sources, so the same table under different selections compares unequal. Bases for which the
 * container returns no ID are left out.
 */
package mellevex.layout.datasource;

import com.calretro.pacs.services.usermanager.client.Session;

import mellevex.layout.datasource.pointer.RecordPointer;
import mellevex.layout.datasource.pointer.SourcePointer;
import mellevex.util.Helper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class DSTContext{
	
	private final DataSourceTable m_dst;
	private final Set<RecordPointer> m_context;
	
	public DSTContext(Session session,DataSourceTable dst,ContainerDataSource cds){
		m_dst=dst;
		m_context=new HashSet<RecordPointer>();
		Iterator<DataSourceTable> bases=dst.m_bases.iterator();
		while (bases.hasNext()){
			final SourcePointer base=bases.next().m_ID;
			final List<String> idFieldVal=cds.getIDFieldVal(session,base);
			if (idFieldVal!=null) 
				m_context.add(new RecordPointer(base,idFieldVal));	
		}
	}
				
	/**
	 * Equality and hashCode both combine the table with the set of record pointers, so base order
	 * has no effect.
	 */
	public boolean equals(Object obj){
		if (obj==null||!(obj instanceof DSTContext)) return false;
		DSTContext other=(DSTContext)obj;
		return m_dst.equals(other.m_dst)&&other.m_context.equals(m_context); 	
	}
	
	public int hashCode(){ 
		return m_dst.hashCode()+m_context.hashCode(); 
	}
	
	public String toString(){
		return "DSTContext("+m_dst+", "+Helper.toString(m_context)+")";
	}
}
