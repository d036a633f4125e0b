package mellevex.taskd;

/**
 * A piece of task information read from a queue, with the count of tasks read so far, so the
 * next read can go on from there.
 */
public class InfoResultObject
{
    private String m_content;
    private int m_lineCou;

    public InfoResultObject(String content, int lineCou)
    {
        m_content = content;
        m_lineCou = lineCou;
    }

    public String getContent()
    {
        return m_content;
    }

    public void setContent(String content)
    {
        m_content = content;
    }

    public int getLineCou()
    {
        return m_lineCou;
    }

    public void setLineCou(int lineCou)
    {
        m_lineCou = lineCou;
    }
}
