/*
 * Collection of user positions on a plan, along with the result of splitting them into known
 * contacts and other users. separateListPosition matches each position to a contact by customer
 * id. It updates the coordinates, activity and floor change of matched contacts and wraps
 * unmatched positions in new non-contact users. Its results are read afterwards through the list
 * getters and getNumberActiveUsers.
 */
package com.pritalia.datas.bean;

import com.pritalia.Logger;
import com.pritalia.ui.fragment.plan.PlanFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserPositions implements Iterable<UserPosition> {

	private static final Logger logger = Logger.getLogger(UserPositions.class);

	private List<UserPosition> list = new ArrayList<UserPosition>();
	/**
	 * Kept equal to list.size() by add, but setList and setCount change it independently.
	 */
	private int count = 0;
	private List<Utilisateur> listPositionsContacts = new ArrayList<Utilisateur>();
	private List<Utilisateur> listPositionsNonContacts = new ArrayList<Utilisateur>();
	private int numberActiveUsers = 0;

	public List<UserPosition> getList() {
		return list;
	}

	public void setList(List<UserPosition> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Appends and refreshes count, so count stays in step with entries added this way.
	 */
	public void add(UserPosition userPosition) {
		list.add(userPosition);
		count = list.size();
	}

	public UserPosition get(int i) {
		return list.get(i);
	}

	/**
	 * The caller's contact list is kept by reference and changed in place; the non-contact list is
	 * cleared and rebuilt on each call.
	 */
	public void separateListPosition(List<Utilisateur> listContact, PlanFragment fragment) {
		numberActiveUsers = 0;
		listPositionsContacts = listContact;
		listPositionsNonContacts.clear();
		// With no contacts, every position becomes a new active non-contact user.
		// numberActiveUsers then stays 0.
		if (listPositionsContacts.size() == 0) {
			for (UserPosition userPosition : list) {
				Utilisateur utilisateur = new Utilisateur();
				utilisateur.setActive(true);
				utilisateur.setX(userPosition.getX());
				utilisateur.setY(userPosition.getY());
				utilisateur.setZ(userPosition.getZ());
				utilisateur.setLastSeen(userPosition.getLastUpdated());
				utilisateur.setCustomerId(userPosition.getCustomerId());
				utilisateur.setContactOfCurrentUser(false);
				listPositionsNonContacts.add(utilisateur);
				logger.i("Position non contact: user '" + utilisateur.getNickname() + "' customerId=" + utilisateur.getCustomerId() + " x=" + utilisateur.getX() + " y=" + utilisateur.getY()
						+ " z=" + utilisateur.getZ());
			}
		} else {
			// Marks all contacts inactive first, so only those matched below end up active.
			for (Utilisateur utilisateur : listPositionsContacts) {
				utilisateur.setActive(false);
			}
			for (UserPosition userPosition : list) {
				int i = 0;
				for (Utilisateur utilisateur : listPositionsContacts) {
					// Customer ids are compared with equals on the position's id, so that id must
					// be non-null.
					if (userPosition.getCustomerId().equals(utilisateur.getCustomerId())) {
						utilisateur.setActive(true);
						utilisateur.setX(userPosition.getX());
						utilisateur.setY(userPosition.getY());
						utilisateur.setZ(userPosition.getZ());
						utilisateur.setLastSeen(userPosition.getLastUpdated());
						if (fragment != null) {
							// A null floor counts as "", so the first floor reported for a contact
							// counts as a change unless the new floor is also "". Example: floor
							// "1" and new floor "2" set changedFloor, oldFloor "1" and floor "2".
							String oldFloor = "";
							if (utilisateur.getEtage() != null) {
								oldFloor = utilisateur.getEtage();
							}
							String curFloor = fragment.getFloor(userPosition.getZ());
							if (!oldFloor.equals(curFloor)) {
								utilisateur.setChangedFloor(true);
								utilisateur.setOldFloor(oldFloor);
								utilisateur.setEtage(curFloor);
							} else {
								utilisateur.setChangedFloor(false);
							}
						}
						utilisateur.setContactOfCurrentUser(true);
						logger.i("Position contact: contact '" + utilisateur.getNickname() + "' customerId=" + utilisateur.getCustomerId() + " oldFloor=" + utilisateur.getOldFloor() + " newFloor="
								+ utilisateur.getEtage() + " changedFloor=" + utilisateur.isChangedFloor());
						// Counts only matched contacts.
						numberActiveUsers++;
						break;
					}
					// i counts contacts checked without a match. Reaching the list size means no
					// contact matched, so the position is added as a non-contact user.
					i++;
					if (i == listPositionsContacts.size()) {
						Utilisateur utilisateurUser = new Utilisateur();
						utilisateurUser.setActive(true);
						utilisateurUser.setX(userPosition.getX());
						utilisateurUser.setY(userPosition.getY());
						utilisateurUser.setZ(userPosition.getZ());
						utilisateurUser.setLastSeen(userPosition.getLastUpdated());
						utilisateurUser.setCustomerId(userPosition.getCustomerId());
						utilisateurUser.setContactOfCurrentUser(false);
						listPositionsNonContacts.add(utilisateurUser);
						logger.i("Position non contact: user '" + utilisateurUser.getNickname() + "' customerId=" + utilisateurUser.getCustomerId() + " x=" + utilisateurUser.getX() + " y="
								+ utilisateurUser.getY() + " z=" + utilisateurUser.getZ());
					}
				}
			}
		}
	}

	@Override
	public Iterator<UserPosition> iterator() {
		return list.iterator();
	}

	public List<Utilisateur> getListPositionsContacts() {
		return listPositionsContacts;
	}

	public List<Utilisateur> getListPositionsNonContacts() {
		return listPositionsNonContacts;
	}

	public int getNumberActiveUsers() {
		return numberActiveUsers;
	}
}
