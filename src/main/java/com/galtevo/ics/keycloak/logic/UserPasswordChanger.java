/*
 * Resets one user's password in one realm through the Keycloak admin REST API. It first finds the
 * user by name with UserRetriever, then sends a PUT with a JSON body holding the new password to
 * that user's reset-password endpoint. All inputs come through the constructor and never change,
 * so one instance serves one user and one password. The same bearer token and JAX-RS client are
 * used for both the lookup and the update.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.main.dto.ResetPassword;
import com.galtevo.ics.keycloak.main.dto.User;
import com.galtevo.ics.keycloak.properties.KCCommonProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public class UserPasswordChanger {

	private KCCommonProperties kcCommonProperties;
	private String userName;
	private String newPassword;
	private String token;
	private Client defaultClient;
	private String realm;

	public UserPasswordChanger(KCCommonProperties kcCommonProperties, String userName, String newPassword,
							   String token, Client defaultClient,
							   String realm) {
		this.kcCommonProperties = kcCommonProperties;
		this.userName = userName;
		this.newPassword = newPassword;
		this.token = token;
		this.defaultClient = defaultClient;
		this.realm = realm;
	}

	/**
	 * Returns false without sending any update when no user matches userName (case-insensitively).
	 * It returns true only after the PUT answered 200 or 204, because any other status throws out
	 * of the private overload.
	 */
	public boolean changePassword() throws Exception {
		UserRetriever userRetriever = new UserRetriever(kcCommonProperties, token, defaultClient,realm);
		User userToChangePassword = userRetriever.retrieveUserByUserName(userName);
		if (userToChangePassword == null) {
			return false;
		}
		changePassword(userToChangePassword);
		return true;
	}

	private void changePassword(User userToChangePassword) throws Exception {
		String apiPath = "admin/realms/%s/users/%s/reset-password";
		// Example: base path B, realm "master" and user id "abc" give
		// "B/admin/realms/master/users/abc/reset-password". A base path that already ends in "/"
		// produces a double slash here.
		String url = kcCommonProperties.getUrlBasePath() + "/" + String.format(apiPath, realm, userToChangePassword.getId());

		ResetPassword resetPassword = new ResetPassword();
		resetPassword.setValue(newPassword);
		Gson gson = new Gson();
		// The body is the JSON form of a ResetPassword with only its value set; its other fields
		// keep whatever the DTO gives them by default.
		String resetPassAsJson = gson.toJson(resetPassword);

		Entity<String> changePassEntity = Entity.json(resetPassAsJson);
		Response response = RestClientUtils.doPut(defaultClient, url, token, changePassEntity);
		Response.StatusType status = response.getStatusInfo();
		// Only 204 and 200 count as success. Any other code, for example 404, throws
		// KeycloakException with a message ending "statusCode=404".
		if (status.getStatusCode() != Response.Status.NO_CONTENT.getStatusCode()
			&& status.getStatusCode() != Response.Status.OK.getStatusCode()) {

			throw new KeycloakException(String.format("Change password failed: statusCode=%s", status.getStatusCode()));
		}
	}
}
