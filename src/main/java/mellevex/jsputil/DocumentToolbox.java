/*
 * Builds an HTML select that lists the document files found in the custom and default docs
 * directories, sorted by name. The names go into a TreeSet ordered by name alone, so a custom file
 * hides a default file of the same name. Options for default files carry a marker prefix in their
 * value, so the chosen file's directory can be told apart.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

public class DocumentToolbox {

  public static final String DEFAULT_DIR = IMEnvBase.getEnv("MAIN_HOME") + "/docs";
  public static final String CUSTOM_DIR = IMEnvBase.getEnv("DATA") + "/docs";

  public static final String BUILTINMARKER = "__builtin__";

  public class DocName {
      public String m_name;
      public boolean m_builtin;

      public DocName(String name, boolean builtin) {
      	m_name = name;
      	m_builtin = builtin;
      }
  }

  /**
   * The TreeSet uses only compare, so two DocNames with the same name count as one entry.
   */
  private static final Comparator<DocName> COMPARATOR = new Comparator<DocName>() {

                                        public int compare(DocName arg0, DocName arg1) {

                                          return arg0.m_name.compareTo(arg1.m_name);
                                        }

                                        public boolean equals(DocName arg0, DocName arg1) {

                                          return arg0.m_name.equals(arg1.m_name);
                                        }
                                      };
  /**
   * Return html code of a combobox from the files of the CUSTOM_DIR
   * and DEFAULT_DIR directories, null if there are none
   *
   */
  public String getDocumentComboBox() {

    boolean empty = true;
    StringBuffer result = new StringBuffer("");

    TreeSet<DocName> names = new TreeSet<DocName>(COMPARATOR);

    // custom
    String files[] = Helper.getDirectoryContentAsStringArray(CUSTOM_DIR);
    // Custom files are added first so that on a name clash the custom entry is kept.
    if (files != null) {

      for (int i = 0; i < files.length; i++) {

		DocName dn = new DocName(files[i],false);
		names.add(dn);
      }
    }

    // builtin
    files = Helper.getDirectoryContentAsStringArray(DEFAULT_DIR);
    if (files != null) {

      for (int i = 0; i < files.length; i++) {

        DocName dn = new DocName(files[i],true);
        if (!names.contains(dn))
          names.add(dn);
      }
    }

    result.append("<select name=\"cImageName\">\n");

    Iterator<DocName> iter = names.iterator();
    while (iter.hasNext()) {

      DocName dn = iter.next();

      // A default guide.pdf gets the value __builtin__guide.pdf, while a custom guide.pdf gets
      // just guide.pdf.
      result.append("<option value=\"" + (dn.m_builtin?BUILTINMARKER:"") + dn.m_name + "\" >" + dn.m_name + "\n");

      empty = false;
    }

    result.append("</select>\n");

    // null means neither directory listed any file.
    if (!empty)
      return result.toString();
    else
      return null;

  } // getDocumentCmbB

}
