/*
 * Gives each Hermes message kind a comparator that tells whether two messages match. The factory
 * picks a subclass by the message's runtime type, and this base version matches two messages only
 * by their Hermes type.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;
import com.calretro.pacs.services.hermes.client.descriptors.RefreshWorklistMessage;
import com.calretro.pacs.services.hermes.client.descriptors.UpdateWorklistObjectsMessage;

import java.util.Comparator;

public class HermesMessageComparator implements Comparator<HermesMessage>
{

    public static HermesMessageComparator getComparatorForMessage(HermesMessage msg)
    {
        // The specific message types are checked before the general HermesMessage case, since an
        // instance of either subclass would also pass that test.
        if (msg instanceof RefreshWorklistMessage)
        {
            return new RefreshWorklistMessageComparator();
        }
        else if (msg instanceof UpdateWorklistObjectsMessage)
        {
            return new UpdateWorklistObjectsMessageComparator();
        }
        else if (msg instanceof HermesMessage)
        {

            return new HermesMessageComparator();
        }
        else
        {
            throw new RuntimeException("No comparator implemented for type " + msg.getHermesType());
        }
    }

    @Override
    public int compare(HermesMessage o1, HermesMessage o2)
    {
        // The result works as a match test rather than an ordering: 0 means both are non-null with
        // the same type under !=, and every other case gives 1.
        if (o1 == null || o2 == null)
        {
            return 1;
        }

        if (o1.getHermesType() != o2.getHermesType())
        {
            return 1;
        }

        return 0;
    }

}
