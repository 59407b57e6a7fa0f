package com.norroro.egorealestate.classes;

import org.json.JSONObject;

/**
 * Holds login credentials and serialises the username, password and application id as the JSON
 * body. applicationName is kept on the object but is never written to the JSON.
 */
public class LoginInfo {
	private static final String kLoginInfoUser = "Username";
	private static final String kLoginInfoPass = "Password";
	private static final String kLoginInfoApplicationId = "ApplicationID";

	public String user = "";
	public String pass = "";
	public String applicationName = "";
	public int applicationId = 0;

	public LoginInfo() {
	}

	public String getAsJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(LoginInfo.kLoginInfoUser, user);
			jsonObject.put(LoginInfo.kLoginInfoPass, pass);
			jsonObject.put(LoginInfo.kLoginInfoApplicationId, applicationId);
		} catch(Exception ex) {}
		return jsonObject.toString();
	}
}
