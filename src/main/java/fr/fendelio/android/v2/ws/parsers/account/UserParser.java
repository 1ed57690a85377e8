/*
 * Builds a User from JSON, copying the key, names and picture and matching the status text to an
 * enum constant.
 */
package fr.fendelio.android.v2.ws.parsers.account;

import fr.fendelio.android.v2.datas.account.User;
import fr.fendelio.android.v2.ws.parsers.Parser;

import org.json.JSONObject;

public class UserParser extends Parser<User> {

	public UserParser(boolean imageHd) {
		super(imageHd);
	}

	@Override
	public User parse(JSONObject jso) throws Exception {

		User user = new User();
		user.setUserKey(getString(jso, "userKey", true));
		user.setLastName(getString(jso, "lastName", true));
		user.setFirstName(getString(jso, "firstName", true));
		user.setPicture(getString(jso, "picture", false));
		String jsoStatus = getString(jso, "status", false);
		if (jsoStatus != null) {
			// The match ignores case against each constant's toString; an absent or unknown status
			// leaves the status as the new User holds it.
			for (User.Status status : User.Status.values()) {
				if (jsoStatus.equalsIgnoreCase(status.toString())) {
					user.setStatus(status);
					break;
				}
			}
		}
		return user;
	}

}
