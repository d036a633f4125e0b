package mellevex.license;

import mellevex.util.Helper;
import mellevex.util.IMProperties;

import java.util.ArrayList;
import java.util.Enumeration;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Abstract class for a genric License tree element
 *
 */
public abstract class IMLicenseElement {
   public ArrayList<IMLicenseElement> m_children = new ArrayList<IMLicenseElement>();
   public IMProperties m_props = new IMProperties();
   /**
    * Each child normally receives a copy, so changes made later must go through changeInvprop to
    * reach the whole subtree.
    */
   public IMProperties m_invisibleProps = new IMProperties(); // transferred along all children
   protected String m_xmltag = null;
   protected Element m_element = null;
   
   /**
    * Constructor
    * @param el if not null, the conent is created from here as opposed to from machine info
    * @param invProps is the invisible properties needed for the Element construction - type is set with this
    */
   public IMLicenseElement(Element el, IMProperties invProps) {
      this.m_invisibleProps = invProps;
      m_element = el;
   }
   
   /**
    * recursive to create hierarchy for generating a new license 
    * @throws Exception
    */
   public void createTreeRec() throws Exception{
      // helper of this one
      createTree();
      // go over all children
      for (int i=0; i<m_children.size(); i++) {
         m_children.get(i).createTreeRec();
      }
   }
   
   /**
    * Create the XML element of this node with its attributes
    * @param doc
    */
   public Element createElement(Document doc) {
	   Helper.DEBUG("XMLTAG:"+m_xmltag);
	   Element me = doc.createElement(m_xmltag);
	      // go over all attributes
      for (Enumeration<?> keys = m_props.keys() ; keys.hasMoreElements() ;) {
         String key = (String) keys.nextElement();
         me.setAttribute(key, m_props.getProperty(key));
      }
	   return me;
   }
   
   /**
    * Create XML document recursively
    * @param doc
    */
   public void createDocRec(Document doc, Element me) {
	   // go over all children
	   for (int i=0; i<m_children.size(); i++) {
		   Element ch = m_children.get(i).createElement(doc);
		   me.appendChild(ch);
	     m_children.get(i).createDocRec(doc, ch);
	   }
   }

   /*
    * definition of a low-level tree element 
    * this runs recursively down the tree and creates the elements
    */
   public abstract void createTree() throws Exception;

   /**
    * from existing XML 
    * this runs recursively down the tree and creates the elements
    * 
    */
   public abstract void createTreeFromXML() throws Exception;

   /**
    * from existing XML 
    * this runs recursively down the tree and creates the elements from what exists
    * @throws Exception 
    * 
    */
   public void createTreeFromXMLRec() throws Exception{
      // put all attributes into m_props TODO check
      NamedNodeMap attrs = m_element.getAttributes();
      for(int i = 0; i < attrs.getLength(); i++){
            Attr attribute = (Attr) attrs.item(i);
            if (attribute.getValue() != null) {
               m_props.setProperty(attribute.getName(), attribute.getValue());
            }
   
      }
      
      // special helper of tree creation for special cases
      createTreeFromXML();
      
      // go over all children
      for (int i=0; i<m_children.size(); i++) {
         m_children.get(i).createTreeFromXMLRec();
      }
   }
   
   /**
    * find Element of Tag
    * @param tag
    * @return tag if found
    */
   public IMLicenseElement getElementByTag(String tag) {
      // first myself
      if (tag.equals(m_xmltag)) {
         return this;
      }
      
      // iterate through children
      for (int i=0; i<m_children.size(); i++) {
         IMLicenseElement el = m_children.get(i).getElementByTag(tag);
         if (el != null)
            return el;
      }
     
      // not found
      return null;
   }
   
   /**
    * add a child!
    * @param child
    */
   public void addChild(IMLicenseElement child) {
      m_children.add(child);
   }
   
   /**
    * get all children as ArrayList
    * @return
    */
   public ArrayList<IMLicenseElement> getChildren() {
      return m_children;
   }
   
   /**
    * remove the first child of a specified type if found
    * @param tag
    * @return true if found 
    */
   public boolean removeFirstChild(String tag) {
      // iterate through children
      for (int i=0; i<m_children.size(); i++) {
         if (tag.equals(m_children.get(i).m_xmltag)) {
            m_children.remove(m_children.get(i));
            return true;
         }
      }
     
      // not found
      return false;
   }
   
   /**
    * sets an invisible property - overwrites existing values
    * * run down the lineage of children
    * 
    */
   public void changeInvprop(String prop, String val) {
      m_invisibleProps.setProperty(prop, val);
      // iterate through children
      for (int i=0; i<m_children.size(); i++) {
         m_children.get(i).changeInvprop(prop, val);
      }
   }
}
