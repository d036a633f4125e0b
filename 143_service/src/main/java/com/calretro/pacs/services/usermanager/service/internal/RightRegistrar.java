package com.calretro.pacs.services.usermanager.service.internal;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.RightDescription;
import com.calretro.pacs.modules.gwt.exception.usermanager.NotFoundException;
import com.calretro.pacs.modules.gwt.session.right.PacsRight;
import com.calretro.pacs.modules.gwt.session.right.Right;
import com.calretro.pacs.modules.gwt.session.right.Right.RightType;
import com.calretro.pacs.services.usermanager.client.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers all available rights both PACS and third party on the server.
 */
public class RightRegistrar {

	/**
	 * Holds one list per non-PACS type, all created in the constructor, so get(type) never returns
	 * null for those. PACS rights come from the PacsRight enum instead.
	 */
	private Map<RightType, List<RightDescription>> extraRights = new HashMap<RightType, List<RightDescription>>();

	/**
	 * Creates a new RightRegistrar with an empty list of third party rights for every non-PACS right type
	 */
	public RightRegistrar() {
		for (RightType type : RightType.values()) {
			if (!RightType.PACS.equals(type)) {
				extraRights.put(type, new ArrayList<RightDescription>());
			}
		}
	}

	/**
	 * Returns the right instance if any right with the given key exists. PACS right keys have prefix "PACS-".
	 * 
	 * @param key
	 *            the key of the right (case sensitive)
	 * @return right
	 * @throws NotFoundException
	 *             if no right with the given key exists
	 */
	public Right getRight(String key) throws NotFoundException {
		for (RightType type : RightType.values()) {
			if (RightType.PACS.equals(type)) {
				// The text after "PACS-" must be an enum constant name, e.g. "PACS-Support" gives
				// PacsRight.Support. An unknown PACS- key throws at once, without searching third
				// party rights.
				if (key.startsWith("PACS-")) {
					String enumName = key.substring("PACS-".length());
					try {
						return PacsRight.valueOf(enumName);
					} catch (IllegalArgumentException ex) {
						throw new NotFoundException("PACS right (" + key + ") does not exists!");
					}
				}
			} else {
				for (RightDescription rd : extraRights.get(type)) {
					if (key.equals(rd.getRight().getId())) {
						return rd.getRight();
					}
				}
			}
		}
		throw new NotFoundException("Right (" + key + ") does not exists!");
	}

	/**
	 * Returns the rights description
	 * 
	 * @param right
	 *            a right
	 * @param localization
	 *            the localization
	 * @return rights description
	 */
	public RightDescription getDescription(Right right, String localization) throws NotFoundException {
		if (right instanceof PacsRight) {
			RightDescription rightDesc = new RightDescription(right, true, right.getId(), "Built in PACS Right");
			return rightDesc;
		} else {
			RightDescription rightDesc = new RightDescription(right, false, right.getId(), "Custom Right");
			return rightDesc;
		}
	}

	/**
	 * Returns a list of available rights (all published rights and all rights which sessions user has)
	 * 
	 * @param session
	 *            the session instance
	 * @param group
	 *            if true only published rights are listed
	 * @return rights list
	 */
	public List<Right> getAvailablePacsRights(Session session, boolean group) {
		List<Right> rights = new ArrayList<Right>();
		for (PacsRight right : PacsRight.values()) {
			if (right.isPublic()) {
				rights.add(right);
			} else if (!group) {
				boolean hasRight = session.getRights().getAllowedRights().contains(right);

				if (hasRight) {
					rights.add(right);
				}
			}
		}

		// Support is added for holders of SupportRightForSupportUser even when group is true and
		// Support is not public.
		if (session.getRights().getAllowedRights().contains(PacsRight.SupportRightForSupportUser)) {
			rights.add(PacsRight.Support);
		}

		// Exclude SupportRightForSupportUser and UserManage
		rights.remove(PacsRight.SupportRightForSupportUser);
		// These two are never offered for granting, even when public or held by the session's
		// user.
		rights.remove(PacsRight.UserManage);

		return rights;
	}

	/**
	 * Return right descriptions of third party rights with the given type
	 * 
	 * @param localization
	 *            the localization
	 * @param type
	 *            the type of the rights
	 * @return list of rights
	 */
	public List<RightDescription> getExtraRights(String localization, RightType type) {
		// A copy is returned, so callers can change it without touching the registered lists.
		List<RightDescription> rights = new ArrayList<RightDescription>();
		for (RightDescription rd : extraRights.get(type)) {
			rights.add(rd);
		}
		return rights;
	}

	/**
	 * Returns a set of rights (PACS rights and all third party rights) which the session's user can grant to other users
	 * 
	 * @param session
	 *            Session instance
	 * @param group
	 *            applies to the PACS rights only, see {@link #getAvailablePacsRights(Session, boolean)}
	 * @return set of right names
	 */
	public Set<String> getAllAvailableRights(Session session, boolean group) {
		// Third party rights are added whatever the session's user holds. The set keeps each ID
		// once.
		Set<String> names = new HashSet<String>();
		List<Right> rights = getAvailablePacsRights(session, group);
		for (Right right : rights) {
			names.add(right.getId());
		}
		for (List<RightDescription> list : extraRights.values()) {
			for (RightDescription desc : list) {
				names.add(desc.getRight().getId());
			}
		}
		return names;
	}

	public void addExtraRight(RightDescription rightDesc) {
		if (rightDesc == null || rightDesc.getRight() == null) {
			return;
		}
		RightType type = rightDesc.getRight().getType();
		// A description for an already registered right updates that entry in place, so each right
		// appears once in its type's list.
		for (RightDescription rd : extraRights.get(type)) {
			if (rightDesc.getRight().equals(rd.getRight())) {
				rd.update(rightDesc);
				return;
			}
		}
		extraRights.get(type).add(rightDesc);
	}

}
