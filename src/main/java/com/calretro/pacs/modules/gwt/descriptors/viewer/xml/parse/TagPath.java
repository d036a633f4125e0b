/*
 * Splits a slash-separated tag path one step at a time: getNextTagName gives the first name, and
 * getRemainedPath gives a new TagPath for the rest, so callers walk a path by recursion. pos holds
 * the index of the first delimiter, or -1 when there is none.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

public class TagPath
{

    public static final char PATH_DELIMITER = '/';
    private String path;
    private int pos;


    public TagPath(String path)
    {
        this.path = path;
        if (path != null) 
        {
            pos = path.indexOf(PATH_DELIMITER);
        }
    }

    public boolean isSimple()
    {
        return path == null || pos < 0;
    }

    public String getNextTagName()
    {
        if (path == null)
        {
            return null;
        }
        return pos < 0 ? path : path.substring(0, pos);
    }

    public TagPath getRemainedPath()
    {
        if (isSimple()) return null;
        return new TagPath(path.substring(pos + 1));
    }

    /**
     * Compares whole steps only: a/bc begins with a and with a/bc, but not with a/b.
     */
    public boolean beginsWith(String subPath)
    {
        if (path == null && subPath == null) return true;
        if (path == null || subPath == null) return false;
        if (!path.startsWith(subPath)) return false;
        if (path.length() == subPath.length()) return true;
        return path.charAt(subPath.length()) == PATH_DELIMITER; 
    }

    /**
     * For path a/b/c and subPath a this gives b/c; null when the prefix does not match or nothing
     * remains.
     */
    public TagPath getRemainedPath(String subPath)
    {
        String s = null;
        if (beginsWith(subPath) && path != null && path.length() > subPath.length()) s = path.substring(subPath.length() + 1);
        return s == null || s.length() == 0 ? null : new TagPath(s);
    }

    /**
     * Drops the last step, so a/b/c gives a/b; null when there is no delimiter or it sits at index
     * 0.
     */
    public static String getParentPath(String path)
    {
        int pos;
        if ((pos = path.lastIndexOf(PATH_DELIMITER)) > 0) return path.substring(0, pos);
        return null;
    }

}
