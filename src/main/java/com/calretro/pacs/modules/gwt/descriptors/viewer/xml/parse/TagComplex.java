/*
 * Keeps an ordered list of named child tags, which are strings or nested complex tags, and can
 * check child names against a table of allowed fields with multi and required flags. add places
 * each child: an unknown name is recorded in invalidTags but still stored, a repeat of a single
 * field replaces the earlier one, and a repeat of a multi field goes after its last sibling or is
 * merged into a sibling with the same id value. getTag and getTagList walk a slash-separated
 * TagPath one name per level, recursing into the only matching child, and getTag can create
 * missing levels. update merges another complex tag into this one child by child, and the XML text
 * joins each child's output in list order.
 */
package com.calretro.pacs.modules.gwt.descriptors.viewer.xml.parse;

import com.calretro.pacs.modules.gwt.exception.OwnXMLParseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class TagComplex extends TagBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Describes one allowed child name: multi lets the name repeat, and required makes
     * wellFilledValidation fail when no child has that name.
     */
    public static class TagType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        
        private String name;
        private boolean multi = false;
        private boolean required = false;

        public TagType(String name, String type, boolean multi, boolean required)
        {
            this.name = name;
            this.multi = multi;
            this.required = required;
        }
    }

    /**
     * When set, this replaces the wrapTag argument given to getXMLTagValue for every child.
     */
    protected String wrapTag = null;

    /**
     * Children in insertion order; the same name may occur more than once.
     */
    protected List<NameTagPair> list;

    /**
     * An empty array turns checking off: add stores every child, and getTag accepts any name.
     */
    protected TagType[] validFields;
    /**
     * Name of the child string tag whose value identifies this record; null means records are
     * never matched by id.
     */
    protected String id = null;
    /**
     * Sorted set of rejected names; names rejected inside a complex child are stored as
     * parent/child paths.
     */
    protected TreeSet<String> invalidTags;

    public TagComplex()
    {
        this(null);
    }

    public TagComplex(TagType[] validFields)
    {
        this(null, validFields);
    }

    /**
     * A null array becomes an empty one, so later loops over validFields need no null check.
     */
    public TagComplex(String id, TagType... validFields)
    {
        this.id = id;
        this.validFields = validFields != null ? validFields : new TagType[0];
        list = new ArrayList<NameTagPair>();
        invalidTags = new TreeSet<String>();
    }

    public String getIdNameForRecord()
    {
        return id;
    }

    /**
     * Null when id is unset, or when the first child with that name is missing or is not a string
     * tag.
     */
    public String getIdValue()
    {
        if (id == null)
        {
            return null;
        }
        return getTagString(id);
    }

    /**
     * The index of the last child with this name is taken before anything changes, or -1 if there
     * is none. Example with multi field item and list [a, item, item, b]: pos is 2, so a new item
     * with no matching id goes in at index 3 and stays next to its siblings.
     */
    public void add(String name, TagBase tag) throws OwnXMLParseException
    {
        int pos = name == null ? -1 : getLastOccur(name);

        // Invalid names of a complex child are copied up with this name as a prefix: child invalid
        // x added under rec is recorded here as rec/x.
        if (tag instanceof TagComplex)
        {
            for (String invalidName : ((TagComplex) tag).getInvalidTags())
            {
                getInvalidTags().add(name + "/" + invalidName);
            }
        }

        if (validFields.length > 0)
        {
            TagType tagType = getTagType(name);
            if (tagType == null)
            {
                // don't throw exception, just store tag
                getInvalidTags().add(name);
                list.add(new NameTagPair(name, tag));
                return;
            }
            // The first occurrence of a known name is appended at the end.
            if (pos == -1)
            {
                list.add(new NameTagPair(name, tag));
            }
            else if (tagType.multi)
            {
                if (tag instanceof TagComplex)
                {
                    String tagIdValue = ((TagComplex) tag).getIdValue();
                    // A record whose id value matches an existing sibling is merged into that
                    // sibling instead of being added, so records with the same id end up as one.
                    if (tagIdValue != null)
                    {
                        TagComplex rec = getFirstById(name, tagIdValue);
                        if (rec != null)
                        {
                            rec.update(tag, null, null);
                            return;
                        }
                    }
                }
                list.add(pos + 1, new NameTagPair(name, tag));
            }
            else
            {
                // A field that is not multi keeps one child: the repeat overwrites the old one in
                // place, so only the last value is kept.
                list.set(pos, new NameTagPair(name, tag));
            }
        }
        else
        {
            // Without valid fields every child is appended, duplicates included.
            list.add(new NameTagPair(name, tag));
        }
    }

    public void addList(String name, List<TagBase> tagList) throws OwnXMLParseException
    {
        for (TagBase tag : tagList)
        {
            add(name, tag);
        }
    }

    /**
     * Returns the first complex child with this name whose getIdValue equals value; string
     * children are skipped, and a null value matches nothing.
     */
    public TagComplex getFirstById(String name, String value)
    {
        if (value == null)
        {
            return null;
        }
        for (TagBase tag : getList(name))
        {
            if (tag instanceof TagComplex && value.equals(((TagComplex) tag).getIdValue()))
            {
                return (TagComplex) tag;
            }
        }
        return null;
    }

    /**
     * Same as getFirstById, but compares the string found at idPath inside each child, so the id
     * may sit deeper than a direct child.
     */
    public TagComplex getById(String name, String value, String idPath) throws OwnXMLParseException
    {
        if (value == null)
        {
            return null;
        }
        for (TagBase tag : getList(name))
        {
            if (tag instanceof TagComplex && value.equals(((TagComplex) tag).getIdPathValue(idPath)))
            {
                return (TagComplex) tag;
            }
        }
        return null;
    }

    /**
     * Removes every complex child with this name whose idPath value equals value. The loop runs
     * backwards so a removal does not shift indexes it has yet to visit; a null value removes
     * nothing.
     */
    public void deleteTagByIdPath(String idPath, String name, String value) throws OwnXMLParseException
    {
        if (value == null)
        {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--)
        {
            NameTagPair pair = list.get(i);
            if (name.equals(pair.getName()))
            {
                TagBase tag = pair.getTag();
                if (tag instanceof TagComplex && value.equals(((TagComplex) tag).getIdPathValue(idPath)))
                {
                    list.remove(i);
                }
            }
        }
    }

    /**
     * Resolves idPath below this tag without creating anything and returns the text only when the
     * path ends on a string tag, else null. A level with several matching children makes getTag
     * throw.
     */
    private String getIdPathValue(String idPath) throws OwnXMLParseException
    {
        if (idPath == null)
        {
            return null;
        }
        TagBase tag = getTag(new TagPath(idPath), false, null, false, false);
        if (tag instanceof TagString)
        {
            return ((TagString) tag).getValue();
        }
        return null;
    }

    /**
     * Null when i is not below size.
     */
    public NameTagPair getElemN(int i)
    {
        if (size() > i)
        {
            return list.get(i);
        }
        return null;
    }

    /**
     * With a null name this returns the first child that has a name; otherwise it returns the
     * first with an equal name. A child with a null name is never returned.
     */
    public TagBase getFirst(String name)
    {
        for (NameTagPair elem : list)
        {
            if (elem.getName() != null && name == null)
            {
                return elem.getTag();
            }
            else
            {
                if (elem.getName() != null && elem.getName().equals(name))
                {
                    return elem.getTag();
                }
            }
        }
        return null;
    }

    /**
     * Null when the first child with this name is missing or is not a string tag.
     */
    public String getTagString(String name)
    {
        TagBase first = getFirst(name);
        if (first instanceof TagString)
        {
            return ((TagString) first).getValue();
        }
        return null;
    }

    /**
     * Builds a new list of the matching children in order, so changing the result does not change
     * this tag.
     */
    public List<TagBase> getList(String name)
    {
        List<TagBase> tagList = new ArrayList<TagBase>();
        for (NameTagPair elem : list)
        {
            if (elem.getName().equals(name))
            {
                tagList.add(elem.getTag());
            }
        }
        return tagList;
    }

    /**
     * Returns the backing list itself, so changes to it change this tag directly.
     */
    public List<NameTagPair> getAllList()
    {

        return list;
    }

    /**
     * getTag calls this to build each missing path level; here it always returns a plain complex
     * tag with no valid fields, and a subclass may override it.
     */
    public TagBase getNewTagClass(String tagName) throws OwnXMLParseException
    {
        return new TagComplex();
    }

    /**
     * Linear search; null when the name is not listed. name must not be null because it is
     * dereferenced.
     */
    private TagType getTagType(String name)
    {
        for (TagComplex.TagType tagType : validFields)
        {
            if (name.equals(tagType.name))
            {
                return tagType;
            }
        }
        return null;
    }

    public void setWrapTag(String wrapTag)
    {
        this.wrapTag = wrapTag;
    }

    /**
     * Scans from the end, so the first hit is the last occurrence; -1 if none.
     */
    private int getLastOccur(String name)
    {
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (name.equals(list.get(i).getName()))
            {
                return i;
            }
        }

        return -1;
    }

    public int size()
    {
        return list.size();
    }

    /**
     * Children with a null tag are skipped, and an empty result is returned as null rather than an
     * empty string.
     */
    @Override
    public String getXMLTagValue(String indent, String wrapTag) throws OwnXMLParseException
    {
        StringBuffer sb = new StringBuffer();
        for (NameTagPair tagElem : list)
        {
            if (tagElem.getTag() != null)
            {
                sb.append(tagElem.getTag().getXMLTag(tagElem.getName(), indent,
                        this.wrapTag == null ? wrapTag : this.wrapTag));
            }
        }
        String ret = sb.toString();

        return ret.length() == 0 ? null : ret;
    }

    /**
     * Checks only this level, not the children, and throws for the first missing required field in
     * validFields order.
     */
    @Override
    public void wellFilledValidation() throws OwnXMLParseException
    {
        for (TagType tag : validFields)
        {
            if (tag.required && !existsInList(tag.name))
            {
                throw new OwnXMLParseException("Missing required field: " + tag.name);
            }
        }
    }

    private boolean existsInList(String name)
    {
        for (NameTagPair pair : list)
        {
            if (name.equals(pair.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves one path step per call and recurses into the child; a null path returns this tag
     * and ends the recursion. Example for path a/b: with one child a it calls a.getTag(b, ...);
     * with two a children it throws; with none it returns null, or with createPath adds a new a
     * and continues into it.
     */
    @Override
    public TagBase getTag(TagPath tagPath, boolean createPath, String idValue, boolean isList,
            boolean needTagStringIfNew) throws OwnXMLParseException
    {
        if (tagPath == null)
        {
            return this;
        }
        String actTagName = tagPath.getNextTagName();

        List<TagBase> list = getList(actTagName);

        // On the last step of a list read, the matching children are wrapped in a new tag with the
        // same valid fields. addList sends them through add, so the add rules apply: repeats of a
        // field that is not multi keep only the last.
        if (tagPath.isSimple() && !createPath && isList)
        {
            TagComplex newTag = new TagComplex(validFields);
            newTag.addList(actTagName, list);
            return newTag;
        }

        // On the last step with an id, the record is chosen by id rather than by count, so several
        // siblings with that name are allowed here; a missing record is created only when
        // createPath is set.
        if (idValue != null && tagPath.isSimple())
        {
            TagBase ret = getFirstById(actTagName, idValue);
            if (ret == null && createPath)
            {
                add(actTagName, ret = getNewTagClass(actTagName));
            }
            return ret;
        }

        switch (list.size())
        {

        case 0:
            // A name that is not an allowed field is an error only when nothing matched, so
            // invalid children that were stored are still reachable.
            if (validFields.length > 0 && getTagType(actTagName) == null)
            {
                throw new OwnXMLParseException("Invalid tag: <" + actTagName + ">");
            }
            if (createPath)
            {
                TagBase newTag = null;
                // On the last step a caller asking for a value gets an empty string tag; otherwise
                // a new complex level is made and the rest of the path is created inside it.
                if (needTagStringIfNew && tagPath.isSimple())
                {
                    add(actTagName, newTag = new TagString(""));
                    return newTag;
                }
                else
                {
                    add(actTagName, newTag = getNewTagClass(actTagName));
                    return newTag.getTag(tagPath.getRemainedPath(), createPath, idValue, isList, needTagStringIfNew);
                }
            }
            else
            {
                return null;
            }

        case 1:
            return list.get(0).getTag(tagPath.getRemainedPath(), createPath, idValue, isList, needTagStringIfNew);

        default:
            // Two or more matches in the middle of a path make it ambiguous.
            throw new OwnXMLParseException("Multiple tag in tag path: <" + actTagName + ">");
        }
    }

    /**
     * Returns all children named by the last step, while each earlier step must match exactly one
     * child. A null path returns null rather than this tag.
     */
    @Override
    public List<TagBase> getTagList(TagPath tagPath) throws OwnXMLParseException
    {
        if (tagPath == null)
        {
            return null;
        }
        String actTagName = tagPath.getNextTagName();

        List<TagBase> list = getList(actTagName);

        if (tagPath.isSimple())
        {
            return getList(actTagName);
        }

        switch (list.size())
        {

        case 0:
            if (validFields.length > 0 && getTagType(actTagName) == null)
            {
                throw new OwnXMLParseException("Invalid tag: <" + actTagName + ">");
            }
            return null;

        case 1:
            return list.get(0).getTagList(tagPath.getRemainedPath());

        default:
            throw new OwnXMLParseException("Multiple tag in tag path: <" + actTagName + ">");
        }
    }

    @Override
    public void clear()
    {
        list.clear();
    }

    /**
     * Removes every child with this name, walking backwards so removals skip nothing; a null name
     * does nothing.
     */
    public void delete(String name)
    {
        if (name != null)
        {
            for (int i = this.list.size() - 1; i >= 0; i--)
            {
                if (name.equals(this.list.get(i).getName()))
                {
                    this.list.remove(i);
                }
            }
        }
    }

    /**
     * A null other and a blank string tag are ignored. A non-blank string tag throws below, since
     * only complex tags can be merged here.
     */
    @Override
    public void update(TagBase other, String path, final Map<String, String> multiList) throws OwnXMLParseException
    {
        if (other == null)
        {
            return;
        }
        if (other instanceof TagString)
        {
            String otherStringValue = ((TagString) other).getValue();
            if (otherStringValue == null || otherStringValue.trim().length() == 0)
            {
                return;
            }
        }

        if (other instanceof TagComplex)
        {
            TagComplex otherComplex = (TagComplex) other;

            List<NameTagPair> otherList = otherComplex.list;
            String idPath = null;
            for (NameTagPair otherPair : otherList)
            {
                String otherTagName = otherPair.getName();
                TagBase otherTag = otherPair.getTag();

                // When other has an id name, each counterpart is found by other's own id value;
                // otherwise the first child with the same name is used.
                TagBase thisTag = otherComplex.id != null ? getFirstById(otherTagName, otherComplex.getIdValue())
                        : getFirst(otherTagName);

                // Path from the merge root, used as the key into multiList; it stays null when no
                // starting path is given, as in the merge called from add.
                String nextPath = path == null ? null : path + "/" + otherTagName;
                // No counterpart: the incoming child is added and goes through the usual add
                // rules.
                if (thisTag == null)
                {
                    add(otherTagName, otherTag);
                }
                else if ((idPath = getMultiIdPath(nextPath, multiList)) != null && otherTag instanceof TagComplex)
                {
                    // multiList maps a path to the id path of the records there. A stored record
                    // with the same id value is removed and the new one added, so it is replaced,
                    // not merged.
                    deleteTagByIdPath(idPath, otherTagName, ((TagComplex) otherTag).getIdPathValue(idPath));
                    add(otherTagName, otherTag);
                }
                else if (otherTag instanceof TagComplex && ((TagComplex) otherTag).isMulti(otherTagName))
                {
                    // The multi flag is read from the incoming child's own valid fields. A child
                    // that has an id name replaces its match by id; one without an id is simply
                    // added.
                    if ((idPath = ((TagComplex) otherTag).id) != null)
                    {
                        deleteTagByIdPath(idPath, otherTagName, ((TagComplex) otherTag).getIdPathValue(idPath));
                    }
                    add(otherTagName, otherTag);
                }
                else
                {
                    try
                    {
                        // Otherwise the counterpart merges the child recursively, one path level
                        // deeper.
                        thisTag.update(otherTag, nextPath, multiList);
                    }
                    catch (OwnXMLParseException e)
                    {
                        if (thisTag instanceof TagString)
                        {
                            String stringValue = ((TagString) thisTag).getValue();
                            // an empty string tag is replaced by a tag list when the update brings a list
                            if (1 == e.getErrorCode()
                                    && (stringValue == null || stringValue.trim().length() == 0) && validFields.length == 0)
                            {
                                // Allowed only without valid fields: every child with this name is
                                // removed and a fresh complex tag takes the merge instead.
                                delete(otherTagName);
                                add(otherTagName, thisTag = new TagComplex());

                                thisTag.update(otherTag, nextPath, multiList);
                            }
                            else
                            {
                                throw e;
                            }
                        }
                        else
                        {
                            throw e;
                        }
                    }
                }
            }
        }
        else
        {
            throw new OwnXMLParseException("Unexpected type of tag. Expect only a tag list");
        }
    }

    /**
     * False for any name that is not a valid field, including when there are none.
     */
    public boolean isMulti(String tagName)
    {
        TagType tagType = getTagType(tagName);
        if (tagType == null)
        {
            return false;
        }
        return tagType.multi;
    }

    private String getMultiIdPath(String path, Map<String, String> multiList)
    {
        if (multiList == null)
        {
            return null;
        }
        return multiList.get(path);
    }

    /**
     * Each child is cloned through getClone, while the id and the validFields array are passed to
     * the constructor and so shared. The copy starts with an empty invalidTags set.
     */
    @Override
    public TagBase getClone() throws OwnXMLParseException
    {
        TagComplex ret = new TagComplex(id, validFields);
        ret.setWrapTag(wrapTag);
        for (NameTagPair elem : list)
        {
            TagBase tag = elem.getTag();
            ret.list.add(new NameTagPair(elem.getName(), tag == null ? null : tag.getClone()));
        }

        return ret;
    }

    /**
     * Clears this list first, then takes over the other tag's list object, so both tags then refer
     * to the same children.
     */
    @Override
    public void setTagValue(TagBase tagValue) throws OwnXMLParseException
    {
        if ((tagValue instanceof TagComplex))
        {
            this.clear();
            this.list = ((TagComplex) tagValue).list;
        }
        else
        {
            throw new OwnXMLParseException("Mismatch tag type (waiting 'TagComplex')");
        }
    }

    /**
     * With valid fields the name must be known. A null idValue removes every child with that name;
     * otherwise only complex children with a matching id are removed, and a string child with that
     * name throws.
     */
    @Override
    public void deleteTagById(String tagName, String idValue) throws OwnXMLParseException
    {
        if (validFields.length > 0)
        {
            TagType tagType = getTagType(tagName);
            if (tagType == null)
            {
                throw new OwnXMLParseException("Can not delete, invalid tag name: " + tagName);
            }
        }

        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (tagName.equals(list.get(i).getName()))
            {
                if (idValue == null)
                {
                    list.remove(i);
                }
                else
                {
                    TagBase tag = list.get(i).getTag();
                    if (!(tag instanceof TagComplex))
                    {
                        throw new OwnXMLParseException("Can not delete tag(" + tagName + ") by value(" + idValue + ")");
                    }
                    else if (idValue.equals(((TagComplex) tag).getIdValue()))
                    {
                        list.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Each conversion method here only passes the call to every non-null child, since values live
     * in the leaf tags.
     */
    @Override
    public void convertNLInTagStringToSave()
    {
        TagBase tag;

        for (NameTagPair elem : list)
        {
            if ((tag = elem.getTag()) != null)
            {
                tag.convertNLInTagStringToSave();
            }
        }
    }

    @Override
    public void convertValueToSave()
    {
        TagBase tag;

        for (NameTagPair elem : list)
        {
            if ((tag = elem.getTag()) != null)
            {
                tag.convertValueToSave();
            }
        }
    }

    @Override
    public void convertValueToLoad()
    {
        TagBase tag;

        for (NameTagPair elem : list)
        {
            if ((tag = elem.getTag()) != null)
            {
                tag.convertValueToLoad();
            }
        }
    }

    /**
     * Returns the live set; a parent's add reads it to record prefixed paths.
     */
    public TreeSet<String> getInvalidTags()
    {
        return invalidTags;
    }

    public void addInvalidTag(String invalidTag)
    {
        invalidTags.add(invalidTag);
    }
}
