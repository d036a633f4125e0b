package mellevex.dicom.sr;

import java.util.Vector;

/** NodePath keeps information about nodes (of required kinds) in particular order.
 * NodePath can be built with {@link NodePathParser} and be used to detect particular node
 * using {@link #getValueFrom(ContentItem)} */
public class NodePath 
{
	/** This class is used to keep information about a node of particular kind */
	static class Node
	{
		RelationshipType m_rel;
		ValueType m_type;
		ConceptName m_conceptName;
		
		Node( String rel, String type, String scheme, String code)
		{
			m_rel = RelationshipType.valueOf(rel);
			m_type = ValueType.valueOf(type);
			m_conceptName = new ConceptName( code, scheme);
		}
	}
	
	/** Vector of items.
	 * Instead of direct {@link Vector#add(Object)} use {@link #add(String, String, String, String)} */ 
	Vector<Node> m_path = new Vector<Node>();
	
	/** Should be created using {@link NodePathParser#parse()} */
	NodePath()
	{
		/* NOP */
	}
	
	/** Used from {@link NodePathParser}. */
	void add( String relation, String type, String scheme, String code)
	{
		m_path.add(new Node(relation, type, scheme, code) );
	}
	
	/**
	 * @param documentRoot takes the root of the document from where we want to take our witness
	 * @return value of the node we witness (find). It returns null if witness was not found */	
	public String getValueFrom( ContentItem documentRoot)
	{
		ContentItem currentItem = documentRoot;
		for( Node node: m_path)
		{
			ContentItem matchingNode = null;
			
			// Throws if a path step goes below a leaf, because leaf children are null.
			for( ContentItem ch: currentItem.getChildren())
			{
				if( !ch.getRelationType().equals( node.m_rel))
					continue;	// does not fit
				if( !ch.getValueType().equals( node.m_type))
					continue;	// does not fit
				if( !ch.getConceptName().equals( node.m_conceptName))
					continue;	// does not fit
				
				// The first sibling that matches wins; later duplicates are ignored.
				matchingNode = ch;
				break; 	//node has been found, go to the next level
			}
			
			if( matchingNode==null)
				return null;	// we cannot found node on current level
			
			currentItem = matchingNode;	// go to the next level
		}
		
		// An empty path returns the value of the root node.
		return currentItem.getValue();
	}
}
