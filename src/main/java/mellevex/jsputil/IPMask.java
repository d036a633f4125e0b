package mellevex.jsputil;

import mellevex.exception.IMException;

public class IPMask
{
	/**
	 * Both values hold 32 bits in a long. ip is kept masked, so bits outside the mask are always 0
	 * after parsing.
	 */
	long ip, mask;

	public IPMask()
	{
		ip = 0;
		mask = 0;
	}

	public IPMask( String ipmask ) throws IMException
	{
		mask = 0;
		ip = 0;
		int i, p;
		String nn;
		for(i=0; i<4; i++)
		{
			// Get next number
			if (i < 3)
			{
				int m = ipmask.indexOf(".");
				if (m == -1 )
					Integer.parseInt( "." ); // a missing dot ends in a NumberFormatException
				nn = ipmask.substring(0, m);
				ipmask = ipmask.substring(m+1);
			}
			else // last chunk is before '/' or up to the end
			{
				int m = ipmask.indexOf("/");
				if (m == -1 )
				{
					nn = ipmask;
					ipmask = "";
				}
				else
				{
					nn = ipmask.substring(0, m);
					ipmask = ipmask.substring(m+1);
				}				
			}
			// a '*' octet matches anything
			int ipn, maskn;
			// A "*" octet adds 0 to both address and mask, so that byte matches anything.
			// "10.*.*.*" gives mask 255.0.0.0.
			if (nn.equals("*") )
			{
				ipn = 0;
				maskn = 0;				
			}
			else
			{
				ipn = (int)Integer.parseInt(nn);
				maskn = 0xFF;
			}
			// shift the octet into address and mask
			ip = ( ip << 8) + ipn;
			mask = ( mask << 8) + maskn;
		}
		// an explicit mask follows the '/'
		if( !ipmask.equals("") )
		{
			String origMask = ipmask;
			if (ipmask.indexOf(".") == -1) // prefix length, e.g. /24
			{
				int n = Integer.parseInt(ipmask);
				// A prefix length sets the top n bits: /24 gives 0xFFFFFFFF - 256 + 1 =
				// 0xFFFFFF00.
				mask = 0xFFFFFFFFL - (1<<(32-n)) + 1;
			}
			else // dotted mask, e.g. /255.255.255.0
			{
				mask = 0;
				int j;
				for(j=0; j<3; j++)
				{
					p = ipmask.indexOf(".");
					if(p<0)
						throw new IMException("Invalid ipmask (" + origMask + "), it should contain three dots." );
					String num = ipmask.substring(0, p);
					ipmask = ipmask.substring(p+1);
					mask = (mask << 8) + (int)Integer.parseInt(num);
				}
				mask = (mask << 8) + (int)Integer.parseInt(ipmask);
			}
			int mask_ = (int)mask;
			// A mask of leading ones followed by zeros is unchanged when its signed value is
			// halved and ANDed with itself. 0xFFFFFF00 passes, while 0xFF00FF00 does not.
			int probe = (mask_/2) & mask_;
			if (probe != mask_ )
				throw new IMException("Invalid format for IP mask: " + origMask);
		}
		// clear the address bits outside the mask
		ip = ip&mask;
	}


	/**
		Returns true if all addresses of smaller are members of
		this mask as well.
	 */
	public boolean contains( IPMask smaller )
	{
		// check mask of bigger
		if( (mask & smaller.getMask()) != mask )
			return false;
		// Both networks are compared under this mask. The earlier check has already made sure that
		// smaller's mask covers every bit of this one.
		if( (smaller.getIP() & mask) == (ip & mask) )
			return true;
		return false;
	}

	// prints the mask in dotted form, not as a prefix length
	@Override
	public String toString()
	{
		String r = ip/256/256/256 + "." + ( (ip/256/256)&0xFF )
				+ "." + ( (ip/256)&0xFF )
				+ "." + (ip&0xFF)
				+ "/" + mask/256/256/256 + "." + ((mask/256/256)&0xFF)
				+ "." + ((mask/256)&0xFF)
				+ "." + (mask&0xFF);
		return r;
	}


	public long getIP()
	{
		return ip;
	}


	public long getMask()
	{
		return mask;
	}

}
