/*
 * Collects DcmObjects and sorts them by file-name prefix as they are added. Excluded file names
 * are dropped, and "PSg." files go to a separate presentation-state list. "Pb" files are marked
 * PB_FILE, and the first one with the PBR SOP class becomes the PBR file. "SR" files take the
 * configured report type. writeTo prints the PBR line, then the main list in insertion order, then
 * the presentation states.
 */
package mellevex.util;

import mellevex.imsession.IMEnvBase;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DcmObjectList
{
    static final Logger logger = LogManager.getLogger(DcmObjectList.class);

    /**
     * Read once from the PBREPORT_SOPCLASS environment setting when the class loads.
     */
    public static final String PBR_SOP_CLASS_UID = IMEnvBase.getEnv("PBREPORT_SOPCLASS");

    DcmObjectType srType;
    Collection<String> exclude;
    String pbr;
    String dicomStorePath;
    String pbrSeries;
    LinkedHashSet<DcmObject> list;
    LinkedList<DcmObject> psList;
    boolean containsSR;

    /**
     * A null exclude collection is replaced by an empty list, so add can call contains without a
     * null check.
     */
    public DcmObjectList(Collection<String> exclude, DcmObjectType srType)
    {
        this.exclude = exclude;
        this.srType = srType;
        if (exclude == null)
        {
            this.exclude = new LinkedList<String>();
        }
        list = new LinkedHashSet<DcmObject>();
        psList = new LinkedList<DcmObject>();
        containsSR = false;
        dicomStorePath = "";
    }

    public void add(DcmObject obj)
    {
        if (exclude.contains(obj.getFileName()))
        {
            logger.info("Excluding File: " + obj.getFileName() + " (user has no access to the attachment)");
            return;
        }
        // Presentation states return before the Pb and SR checks, so they never enter the main
        // list.
        if (obj.getFileName().startsWith("PSg."))
        {
            obj.setType(DcmObjectType.PRESENTATION_STATE);
            psList.add(obj);
            return;
        }
        if (obj.getFileName().startsWith("Pb"))
        {
            obj.setType(DcmObjectType.PB_FILE);
            // Only the first qualifying Pb file is kept as PBR; later ones are still listed as
            // PB_FILE.
            if (pbr == null)
            {
                if (PBR_SOP_CLASS_UID.equals(obj.getSopClass()))
                {
                    pbr = obj.getFileName();
                    pbrSeries = obj.getSeries();
                }
            }
        }
        else if (obj.getFileName().startsWith("SR"))
        {
            containsSR = true;
            obj.setType(srType);
        }
        list.add(obj);
    }

    public void setDicomStorePath(String dicomStore)
    {
        dicomStorePath = dicomStore;
    }

    public void addAll(Collection<DcmObject> objs)
    {
        for (DcmObject obj : objs)
        {
            add(obj);
        }
    }

    public String getPbr()
    {
        return pbr;
    }

    public String getPbrSeries()
    {
        return pbrSeries;
    }

    public HashSet<DcmObject> getList()
    {
        return list;
    }

    public LinkedList<DcmObject> getPsList()
    {
        return psList;
    }

    public boolean hasSR()
    {
        return containsSR;
    }

    public String getDicomStorePath()
    {
        return dicomStorePath;
    }

    /**
     * Returns the series of the first main-list entry with that file name, or "" when none
     * matches; presentation states are not searched.
     */
    public String getSeriesFromList(String fname)
    {
        String series = "";
        for (DcmObject instance : list)
        {
            if (instance.getFileName().equals(fname))
            {
                series = instance.getSeries();
                break;
            }
        }
        return series;
    }

    /**
     * Example: with pbr "Pb1", list Pb1 and SR2, and psList PSg.3, it prints "PBR:Pb1", "Pb1",
     * "SR2" and "PSg.3", one per line.
     */
    public void writeTo(Writer out)
    {
        PrintWriter writer = new PrintWriter(out);
        if (pbr != null)
        {
            writer.print("PBR:");
            writer.println(pbr);
        }
        for (DcmObject dcmObj : list)
        {
            writer.println(dcmObj.getFileName());
        }
        for (DcmObject dcmObj : psList)
        {
            writer.println(dcmObj.getFileName());
        }
    }


}
