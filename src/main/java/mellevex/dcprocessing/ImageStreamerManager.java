/*
 * Keeps one ImageStreamer per id so that later connectors can join an existing stream. newStreamer
 * replaces and discards any streamer already filed under the id, attachToStreamer adds a connector
 * to the current one, and discardStreamer removes and discards it. The map is read and changed
 * only under this object's lock, while Discard and connector calls run outside it.
 */
package mellevex.dcprocessing;

import mellevex.util.Helper;

import java.util.HashMap;

public class ImageStreamerManager
{
    HashMap<String, ImageStreamer> controlStreams = new HashMap<String, ImageStreamer>();
    
    public ImageStreamer newStreamer(ImageStreamer.ImageStreamConnector controller, String id)
    {
        ImageStreamer newStreamer = new ImageStreamer(controller, id);
        controller.associate(newStreamer);
        
        ImageStreamer oldStreamer = null;
        
        synchronized (this)
        {
            oldStreamer = controlStreams.remove(id);
            controlStreams.put(id, newStreamer);
        }
        
        if (null != oldStreamer)
            oldStreamer.Discard();
        
        Helper.INFOLOG("ImageStreamerManager created streamer with id: " + id);
        
        return newStreamer;
    }
    
    public ImageStreamer attachToStreamer(ImageStreamer.ImageStreamConnector newConnector, String id)
    {
        ImageStreamer streamer = null;
        
        synchronized (this)
        {
            streamer = controlStreams.get(id);
        }
        
        if (null == streamer)
            return null;
        
        // A connector joins only when the stored streamer reports the same id it is filed under;
        // otherwise the result is null, as for an unknown id.
        if (0 == id.compareTo(streamer.id()))
        {
            streamer.addConnector(newConnector);
            return streamer;
        }
        else
            return null;
    }
    
    public void discardStreamer(String id)
    {
        ImageStreamer oldStreamer = null;

        synchronized (this)
        {
            oldStreamer = controlStreams.remove(id);
        }
        
        if (null != oldStreamer)
        {
            oldStreamer.Discard();
            Helper.INFOLOG("ImageStreamerManager discarded streamer with id: " + id);
        }
    }
}
