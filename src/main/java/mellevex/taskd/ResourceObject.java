package mellevex.taskd;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A node of the resource tree that ResourceManager builds from the resource configuration:
 * "System.NET.Devices.x=2" limits the node x below System, NET and Devices to two threads, and
 * "System.NET.Devices.*=1" gives every node below Devices that has no limit of its own a default
 * limit of one. ResourceManager.THREADNUM_UNDEFINED (-1) is no limit.
 */
public class ResourceObject
{
    /** The last part of a path that sets the default limit of the node's descendants. */
    static final String DEFAULT_PART = "*";

    private final String m_name;
    private final ResourceObject m_parent;
    private final List<ResourceObject> m_children = new ArrayList<ResourceObject>();
    private int m_maxThreadNum = ResourceManager.THREADNUM_UNDEFINED;
    private int m_defMaxThreadNum = ResourceManager.THREADNUM_UNDEFINED;
    private boolean m_new = true;

    public ResourceObject(String name)
    {
        this(name, null);
    }

    private ResourceObject(String name, ResourceObject parent)
    {
        m_name = name;
        m_parent = parent;
    }

    public String getName()
    {
        return m_name;
    }

    public ResourceObject getParent()
    {
        return m_parent;
    }

    public synchronized int getMaxThreadNum()
    {
        return m_maxThreadNum;
    }

    public synchronized int getDefMaxThreadNum()
    {
        return m_defMaxThreadNum;
    }

    /** Whether the last createOrSetResource that reached this node created it. */
    public synchronized boolean isNew()
    {
        return m_new;
    }

    private synchronized ResourceObject child(String name)
    {
        for (ResourceObject c : m_children)
            if (c.m_name.equals(name))
            {
                c.m_new = false;
                return c;
            }
        ResourceObject c = new ResourceObject(name, this);
        m_children.add(c);
        return c;
    }

    /**
     * Finds, creating what is missing, the node of a dotted path below this one ("" is this node).
     * With set, the node's limit becomes maxNum, or with a last part "*" the default limit of the
     * nodes below the path.
     */
    public ResourceObject createOrSetResource(String path, int maxNum, boolean set)
    {
        ResourceObject node = this;
        if (path != null && path.length() > 0)
        {
            String[] parts = path.split("\\.");
            for (int i = 0; i < parts.length; i++)
            {
                if (set && i == parts.length - 1 && DEFAULT_PART.equals(parts[i]))
                {
                    synchronized (node)
                    {
                        node.m_defMaxThreadNum = maxNum;
                    }
                    return node;
                }
                node = node.child(parts[i]);
            }
        }
        if (set)
        {
            synchronized (node)
            {
                node.m_maxThreadNum = maxNum;
            }
        }
        return node;
    }

    /** The nearest node named name below this one, searched level by level, or null. */
    public ResourceObject levelOrderFind(String name)
    {
        LinkedList<ResourceObject> queue = new LinkedList<ResourceObject>();
        synchronized (this)
        {
            queue.addAll(m_children);
        }
        while (!queue.isEmpty())
        {
            ResourceObject node = queue.removeFirst();
            if (node.m_name.equals(name))
                return node;
            synchronized (node)
            {
                queue.addAll(node.m_children);
            }
        }
        return null;
    }
}
