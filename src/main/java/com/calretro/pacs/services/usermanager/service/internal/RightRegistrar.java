package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.product.ServerRole;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds plugin and other non-PACS rights in memory, keyed by type; PACS rights come from the
 * PacsRight enum.
 */
public class RightRegistrar {

	/**
	 * Map containing rights which are not defined in PacsRights enum (plugin and other rights)
	 */
	private Map<Right.RightType, List<RightDescription>> extraRights = new HashMap<Right.RightType, List<RightDescription>>();
	/**
	 * Lazy initialisation without synchronisation, so concurrent first calls may create separate
	 * instances.
	 */
	private static RightRegistrar instance = null;

	public static RightRegistrar getInstance() {
		if ( instance == null ) {
			instance = new RightRegistrar();
		}
		return instance;

	}

	/**
	 * Every non-PACS type gets a list up front, so extraRights.get(type) is never null for those
	 * types.
	 */
	private RightRegistrar() {

		for ( Right.RightType type : Right.RightType.values() ) {
			// PACS rights come from the PacsRight enum and are not managed by RightRegistrar
			if ( !Right.RightType.PACS.equals( type ) ) {
				extraRights.put( type, new ArrayList<RightDescription>() );
			}
		}
	}

	/**
	 * Get right instance. PACS rights are found in PacsRight enum. Other rights are found in extraRights map
	 * 
	 * @param key
	 * @return Right item corresponding the key specified
	 * @throws NotFoundException
	 */
	public Right getRight( String key ) throws NotFoundException {
		// Keys starting with "PACS-" resolve only against the enum; "PACS-Foo" throws at once if
		// Foo is not a constant, without searching the extra rights.
		for ( Right.RightType type : Right.RightType.values() ) {
			if ( Right.RightType.PACS.equals( type ) ) {
				if ( key.startsWith( "PACS-" ) ) {
					String enumName = key.substring( "PACS-".length() );

					try {
						return PacsRight.valueOf( enumName );
					} catch ( IllegalArgumentException ex ) {
						throw new NotFoundException( "PACS right (" + key + ") does not exists!" );
					}
				}
			} else {
				for ( RightDescription rd : extraRights.get( type ) ) {
					if ( key.equals( rd.getRight().getId() ) ) {
						return rd.getRight();
					}
				}
			}
		}

		throw new NotFoundException( "Right (" + key + ") does not exists!" );
	}

	/**
	 * Get RightDescription (with full info, like description) corresponding to the right specified
	 * 
	 * @param right
	 * @param localization
	 * @return
	 * @throws NotFoundException
	 */
	public RightDescription getDescription( Right right, String localization ) throws NotFoundException {
		if ( right instanceof PacsRight ) {
			RightDescription rightDesc = new RightDescription( right, true, right.getId(), "Built in PACS Right" );
			return rightDesc;
		}

		// Only PLUGIN descriptions are searched; other registered types fall through to the
		// "Custom Right" description.
		for ( RightDescription rd : extraRights.get( Right.RightType.PLUGIN ) ) {
			if ( rd.getRight().getId().equals( right.getId() ) ) {
				return rd;
			}
		}

		// This a custom right that is not registered in RightRegistrar
		RightDescription rightDesc = new RightDescription( right, false, right.getId(), "Custom Right" );
		return rightDesc;
	}

	/**
	 * Get list of available PACS rights
	 * 
	 * @param session
	 * @param group
	 * @return Get available PACS rights that are available for the session.
	 */
	public List<Right> getAvailablePacsRights( Session session, boolean group ) {
		List<Right> rights = new ArrayList<Right>();
		for ( PacsRight right : ServerRole.get().supportedRights() ) {
			if ( right.isPublic() ) {
				rights.add( right );
			} else {
				// non-public rights are only offered to a user who holds them
				if ( !group ) {
					boolean hasRight = session.getRights().getAllowedRights().contains( right );

					if ( hasRight ) {
						rights.add( right );
					}
				}
			}

		}

		// SupportRightForSupportUser is offered as PacsRight.Support
		if ( session.getRights().getAllowedRights().contains( PacsRight.SupportRightForSupportUser ) ) {
			rights.add( PacsRight.Support );
		}
		// Removal happens after the Support substitution, so SupportRightForSupportUser itself is
		// never listed.
		rights.remove( PacsRight.SupportRightForSupportUser );

		// UserManage is never offered
		rights.remove( PacsRight.UserManage );
		return rights;
	}

	public List<RightDescription> getExtraRights( String localization, Right.RightType type ) {
		List<RightDescription> rights = new ArrayList<RightDescription>();
		for ( RightDescription rd : extraRights.get( type ) ) {
			rights.add( rd );
		}
		return rights;
	}

	/**
	 * Get all available rights. Only the name of the right, not full right description is returned here.
	 * 
	 * @param session
	 * @param group
	 * @return Names of all available rights
	 */
	public Set<String> getAllAvailableRights( Session session, boolean group ) {
		Set<String> names = new HashSet<String>();
		List<Right> rights = getAvailablePacsRights( session, group );
		for ( Right right : rights ) {
			names.add( right.getId() );
		}

		// Extra rights of every type are added regardless of the session's rights or the group
		// flag.
		for ( List<RightDescription> list : extraRights.values() ) {
			for ( RightDescription desc : list ) {
				names.add( desc.getRight().getId() );
			}
		}

		return names;
	}

	/**
	 * Store extra right description. An already registered right gets its description updated.
	 * 
	 * @param rightDesc
	 */
	public void addExtraRight( RightDescription rightDesc ) {
		if ( ( rightDesc == null ) || ( rightDesc.getRight() == null ) ) {
			return;
		}

		Right.RightType type = rightDesc.getRight().getType();

		for ( RightDescription rd : extraRights.get( type ) ) {
			if ( rightDesc.getRight().equals( rd.getRight() ) ) {
				rd.update( rightDesc );
				return;
			}
		}

		extraRights.get( type ).add( rightDesc );
	}

	/**
	 * Drops plugin rights whose id is not in the given set; an empty set clears all plugin rights.
	 */
	public void removeNotExistingPluginRights( Set<String> existingPluginIds ) {
		List<RightDescription> pluginRights = extraRights.get( Right.RightType.PLUGIN );
		ListIterator<RightDescription> itr = pluginRights.listIterator();
		while ( itr.hasNext() ) {
			if ( !existingPluginIds.contains( itr.next().getRight().getId() ) ) {
				itr.remove();
			}
		}
	}

}
