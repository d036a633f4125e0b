/*
 * Identifies the calling device of a web request by its remote IP address and logs in that
 * device's service user, caching the device and session per IP. getDeviceFor checks the cache
 * first and calls createDeviceFor only on a miss. createDeviceFor scans the supplied device list,
 * rejects zero or several matches, and builds a session through the user-request toolbox. The
 * supplier is queried again on every miss, so later lookups see the list as it is then.
 */
package com.calretro.iface.wormhole;

import com.calretro.pacs.modules.gwt.descriptors.devices.BaseDevice;
import com.calretro.pacs.modules.gwt.descriptors.devices.ServiceDevice;
import com.calretro.pacs.modules.gwt.exception.usermanager.SessionException;
import com.calretro.pacs.services.usermanager.client.Envelope;
import com.calretro.pacs.services.usermanager.client.Session;
import com.calretro.pacs.toolbox.UserRequestResponseToolbox;
import com.calretro.pacs.wormhole.WormholeException;

import mellevex.util.Cache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeviceCache<T extends BaseDevice & ServiceDevice> {

    /**
     * Keyed by the remote address string, and each value holds the matched device together with
     * its session.
     */
    Cache<String, DeviceCacheEntry<T>> deviceCache = new Cache<>( 128, 120000 );
    Supplier<List<T>> deviceListSupplier;

    public DeviceCache( Supplier<List<T>> deviceListSupplier ) {
        this.deviceListSupplier = deviceListSupplier;
    }

    public DeviceCacheEntry<T> createDeviceFor( HttpServletRequest request, HttpServletResponse response ) throws WormholeException {
        String ip = request.getRemoteAddr();

        List<T> devices = deviceListSupplier.get();

        // An absent or empty list returns null instead of throwing. getDeviceFor passes that null
        // to deviceCache.put and returns it.
        if( devices == null || devices.isEmpty() )
            return null;

        T device = null;
        // The whole list is scanned so that a second device with the same host IP is reported as
        // ambiguous. For example, two devices at one address throw, one match gives that device,
        // and no match throws Unrecognized.
        for( T wd : devices )
            if( ip.equals( wd.getHostIp() ) ) {
                if( device != null )
                    throw new WormholeException( "Ambiguous Origin device: " + ip );
                device = wd;
            }
        if( device == null )
            throw new WormholeException( "Unrecognized Origin device: " + ip );

        // A device without a service user cannot get a session, so it fails here before any login
        // is attempted.
        String deviceUser = device.getServiceUser();
        if( deviceUser == null )
            throw new WormholeException( "No service user associated to device: " + device.getId() );

        Session deviceSession = null;
        try {
            Logger logger = LogManager.getLogger( DeviceCache.class );
            logger.debug( String.format( "Service user associated to the device: '%s'", deviceUser ) );
            // For an IP literal, InetAddress.getByName parses the text without a name lookup. An
            // UnknownHostException, like a SessionException, is wrapped in a WormholeException
            // that names the device id.
            Envelope envelope = UserRequestResponseToolbox.loginWebservice( request, response, deviceUser, InetAddress.getByName( ip ) );
            deviceSession = UserRequestResponseToolbox.checkEnvelope( request, response, envelope );
        }
        catch( SessionException | UnknownHostException e ) {
            throw new WormholeException( "Creating a service session for " + device.getId() + " failed", e );
        }
        return new DeviceCacheEntry<T>( device, deviceSession );
    }

    public DeviceCacheEntry<T> getDeviceFor( HttpServletRequest request, HttpServletResponse response ) throws WormholeException {
        String ip = request.getRemoteAddr();
        // A hit returns without checking the device list or the session again, so a cached entry
        // stays in use for as long as the cache keeps it.
        DeviceCacheEntry<T> deviceEntry = deviceCache.get( ip );
        if( deviceEntry != null )
            return deviceEntry;

        // An exception from createDeviceFor skips the put, so the next request from that IP tries
        // the lookup and login again.
        deviceEntry = createDeviceFor( request, response );
        deviceCache.put( ip, deviceEntry );
        return deviceEntry;
    }

}
