/*
 * Concrete device with the tag "ExternalEradDevice"; its constructors delegate to EradDevice, and
 * toRmiDevice builds an RmiExternalEradDevice for this id, then fills it through addCommonInfoTo.
 */
package mellevex.dotcom;

import com.calretro.rmisubstitute.param.dotcom.RmiExternalEradDevice;

public class ExternalEradDevice extends EradDevice
{
  public ExternalEradDevice()
  {
  }

  public ExternalEradDevice( String id )
  {
    super( id );
  }

  ExternalEradDevice( RmiExternalEradDevice rmiDevice )
  {
    super( rmiDevice );
  }

  String getTagName()
  {
    return "ExternalEradDevice";
  }
  public RmiExternalEradDevice toRmiDevice()
  {
    RmiExternalEradDevice result = new RmiExternalEradDevice( m_id );

    addCommonInfoTo( result );

    return result;
  }
}
