/*
 * Reads the users of one realm from the admin REST API and finds one of them by name.
 * retrieveUsers makes one GET with the bearer token and decodes the JSON array into User objects
 * with Gson. retrieveUserByUserName calls it and searches the list in memory.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtevo.ics.keycloak.main.dto.User;
import com.galtevo.ics.keycloak.properties.KCCommonProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class UserRetriever {

	private KCCommonProperties kcCommonProperties;
	private String token;
	private Client defaultClient;
	private String realm;

	public UserRetriever(KCCommonProperties kcCommonProperties, String token, Client defaultClient,
						 String realm) {
		this.kcCommonProperties = kcCommonProperties;
		this.token = token;
		this.defaultClient = defaultClient;
		this.realm = realm;
	}

	public List<User> retrieveUsers() {
		String apiPath = "admin/realms/%s/users";
		String url = kcCommonProperties.getUrlBasePath() + "/" + String.format(apiPath, realm);

		Response response = RestClientUtils.doGet(defaultClient, url, token, MediaType.APPLICATION_JSON);
		// The whole response body is read as one string before it is parsed.
		String stringResponse = response.readEntity(String.class);

		// TypeToken keeps the generic type List<User> at runtime, so Gson builds User elements.
		// The anonymous subclass is needed because generic type arguments are erased.
		Type collectionType = new TypeToken<List<User>>(){}.getType();
		Gson gson = new Gson();
		return gson.fromJson(stringResponse, collectionType);
	}

	public User retrieveUserByUserName(String userName) {
		List<User> users = this.retrieveUsers();
		User user = null;
		// The match ignores case and the first match wins, so "Admin" finds "admin". The method
		// returns null when no entry matches.
		for (User u : users) {
			if (u.getUsername().equalsIgnoreCase(userName)) {
				user = u;
				break;
			}
		}
		return user;
	}

}
