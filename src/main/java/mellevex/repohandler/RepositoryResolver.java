/*
 * Base for scripts that read the -r, -f and -t options into the resource, from and to properties
 * and report a single System resource; subclasses supply the rest.
 */
package mellevex.repohandler;

import mellevex.taskd.IMScript;
import mellevex.util.GetOpt;
import mellevex.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public abstract class RepositoryResolver extends IMScript
{
	@Override
	protected boolean parseArguments( String[] argv, Properties prpArgs )
	{
		boolean bReturn = true;

		try {
			GetOpt go = new GetOpt( argv, "r:f:t:" );
			String opt = null;
			// Loops until getNextOption returns null; an unknown option is logged and makes
			// parsing fail, but it does not stop the loop.
			while ( null != (opt = go.getNextOption()) )
			{
				if ( "r".equals(opt) )
				{
					prpArgs.setProperty( "resource", go.getArgument() );
				}
				else if ( "f".equals(opt) )
				{
					prpArgs.setProperty( "from", go.getArgument() );
				}
				else if ( "t".equals(opt) )
				{
					prpArgs.setProperty( "to", go.getArgument() );
				}
				else
				{
					Helper.ERRORLOG( "Invalid option:"+opt );
					bReturn = false;
				}
			}
			// Parsing also fails when GetOpt itself recorded an error, and any Throwable is caught
			// and turned into false as well.
			if( 0 != go.getError() )
				bReturn = false;
		}
		catch( Throwable th )
		{
			Helper.defaultCatch( th );
			bReturn = false;
		}

		return bReturn;
	}

	@Override
	protected String getDisplayName( Properties args ) {
		return "Resolves dirty conflict in Repository Handler";
	}

	@Override
	protected List<String> getResources( Properties args ) {
		ArrayList<String> resources = new ArrayList<>();
		resources.add( "System" );
		return resources;
	}

}
