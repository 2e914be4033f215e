/*
 * Base class holding the bootstrap properties, bearer token and JAX-RS client shared by the
 * creators, plus a status test that treats 201 Created and 409 Conflict alike, so reruns over
 * existing resources count as success.
 */
package com.galtevo.ics.keycloak.logic;

import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.Response;

public abstract class KeyCloakRestApiExecutor {
	
	protected KCBootstrapProperties kcBootstrapProperties;
	protected String token;
	protected Client restClient;
	
	public KeyCloakRestApiExecutor(KCBootstrapProperties kcBootstrapProperties, String token, Client restClient) {
		this.kcBootstrapProperties = kcBootstrapProperties;
		this.token = token;
		this.restClient = restClient;
	}

	protected boolean hasResourceBeenCreated(Response.StatusType status) {
		return status.getStatusCode() == Response.Status.CREATED.getStatusCode() || status.getStatusCode() == Response.Status.CONFLICT.getStatusCode();
	}

}
