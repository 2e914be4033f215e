/*
 * Obtains an admin access token from the master realm through the OpenID Connect password grant,
 * using the master user's name, password and client id from the common properties.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.main.dto.Token;
import com.galtevo.ics.keycloak.properties.KCCommonProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Form;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class TokenRetriever {
	
	private KCCommonProperties properties;
	private Client defaultClient;

	public TokenRetriever(KCCommonProperties properties, Client defaultClient) {
		this.properties = properties;
		this.defaultClient = defaultClient;
	}

	/**
	 * Only the access_token field of the JSON response is returned. Every creator then reuses that
	 * one value as its bearer token. A status other than 200 throws KeycloakException.
	 */
	public String retrieveToken() throws KeycloakException {
		
		// The token always comes from the master realm, whichever realm is configured later.
		String apiPath = "realms/master/protocol/openid-connect/token";
		String url = properties.getUrlBasePath() + "/" + apiPath;
		WebTarget webTarget = defaultClient.target(url);
		Form form = new Form();
		form.param("username", this.properties.getMasterUserName());
		form.param("password", this.properties.getMasterPassword());
		form.param("grant_type", "password");
		form.param("client_id", this.properties.getMasterClientId());
		// Entity.form sends the parameters as application/x-www-form-urlencoded.
		Entity<Form> entity = Entity.form(form);
				
		// This call goes straight through the JAX-RS client, not RestClientUtils, because no
		// bearer token exists yet.
		Response response = webTarget.request(MediaType.APPLICATION_JSON).post(entity);
		if (response.getStatus() != Response.Status.OK.getStatusCode()) {
			throw new KeycloakException(String.format("Retrieving token failed: statusCode=%s", response.getStatus()));
		}
		String stringResponse = response.readEntity(String.class);
		Gson gson = new Gson();
		Token token = gson.fromJson(stringResponse, Token.class);
		return token.getAccess_token();
	}
	
}
