/*
 * Creates one client in a realm through the Keycloak admin REST API, then adds its client roles
 * and writes its installation JSON to a key file. createClient posts the serialized client; once
 * the status counts as created, it finds the client's internal id by listing the realm's clients
 * and matching clientId. That lookup runs once for each role and once more for the key file. Roles
 * are posted to the client's roles endpoint, and the key file is handed to ClientKeyOutputter,
 * which gets the same properties, token and REST client inherited from KeyCloakRestApiExecutor.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.main.dto.Client;
import com.galtevo.ics.keycloak.main.dto.Role;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ClientCreator extends KeyCloakRestApiExecutor {

	/**
	 * Format template taking the realm name; it serves both for creating the client and for
	 * listing all clients when its id is looked up.
	 */
	private final static String REST_CLIENTS_URL = "admin/realms/%s/clients";
	private Client keyCloakClient;
	private KeycloakConfiguration keycloakConfiguration;
	/**
	 * Names of client roles to create after the client; left null by the five-argument
	 * constructor, in which case no roles are added.
	 */
	private String[] clientRolesToAdd;

	public ClientCreator(KCBootstrapProperties kcBootstrapProperties, String token, javax.ws.rs.client.Client restClient,
			Client keyCloakClient, KeycloakConfiguration keycloakConfiguration) {
		super(kcBootstrapProperties, token, restClient);
		this.keyCloakClient = keyCloakClient;
		this.keycloakConfiguration = keycloakConfiguration;
	}

	public ClientCreator(KCBootstrapProperties kcBootstrapProperties, String token, javax.ws.rs.client.Client restClient,
			Client keyCloakClient, KeycloakConfiguration keycloakConfiguration, String[] clientRolesToAdd) {
		super(kcBootstrapProperties, token, restClient);
		this.keyCloakClient = keyCloakClient;
		this.keycloakConfiguration = keycloakConfiguration;
		this.clientRolesToAdd = clientRolesToAdd;
	}
	
	/**
	 * A 409 Conflict counts as success, so rerunning against an existing client still adds the
	 * roles and rewrites the key file. Any other status, or a key file that is not written, throws
	 * KeycloakException.
	 */
	public void createClient() throws Exception {
		Gson gson = new Gson();
		String clientAsJson = gson.toJson(this.keyCloakClient);
		Entity<String> clientEntity = Entity.json(clientAsJson);
		// With base path "base" and realm demo this yields base/admin/realms/demo/clients.
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + String.format(REST_CLIENTS_URL, keycloakConfiguration.getRealmName());
		Response response = RestClientUtils.doPost(restClient, url, token, clientEntity);
		Response.StatusType status = response.getStatusInfo();
		if (hasResourceBeenCreated(status)) {
			if (clientRolesToAdd != null) {
				for (String clientRoleName : clientRolesToAdd) {
					createClientRole(clientRoleName);					
				}
			}
			if (!outputKeyFile()) {
				throw new KeycloakException(String.format("Writing key file of realm %s failed", this.keycloakConfiguration.getRealmName()));
			}
		} else {
			throw new KeycloakException(String.format("Creating client in realm %s failed: statusCode=%s", this.keycloakConfiguration.getRealmName(), status.getStatusCode()));
		}		
	}

	private void createClientRole(String clientRoleName) throws KeycloakException {

		Gson gson = new Gson();
		Role role = new Role();
		role.setName(clientRoleName);
		String roleAsJson = gson.toJson(role);
		Entity<String> roleEntity = Entity.json(roleAsJson);
		// The internal id comes from listing the realm's clients, so each role in clientRolesToAdd
		// repeats that full GET.
		String id = findClientIdFromAPI();
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + String.format("admin/realms/%s/clients/%s/roles",  keycloakConfiguration.getRealmName(), id);
		Response response = RestClientUtils.doPost(restClient, url, token, roleEntity);
		Response.StatusType status = response.getStatusInfo();
		// 409 is accepted here as well, so a role that already exists does not abort the loop in
		// createClient.
		if (!hasResourceBeenCreated(status)) {
			throw new KeycloakException(String.format("Creating role %s failed: statusCode=%s", clientRoleName, status.getStatusCode()));
		}
	}
	
	/**
	 * Returns false when the download or the write fails.
	 */
	private boolean outputKeyFile() {

		String id = findClientIdFromAPI();
		ClientKeyOutputter clientKeyOutputter = new ClientKeyOutputter(kcBootstrapProperties, token, restClient, id, keycloakConfiguration);		
		return clientKeyOutputter.outputKeyFile();
	}

	/**
	 * Returns the internal id of the first listed client whose clientId equals this client's, or
	 * null when none matches.
	 */
	private String findClientIdFromAPI() {
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + String.format(REST_CLIENTS_URL, keycloakConfiguration.getRealmName());
		Response response = RestClientUtils.doGet(restClient, url, token, MediaType.APPLICATION_JSON);
		String stringResponse = response.readEntity(String.class);
		// The anonymous TypeToken subclass keeps the generic List<Client> type, so Gson builds
		// Client objects instead of generic maps.
		Type collectionType = new TypeToken<List<Client>>() {
		}.getType();
		Gson gson = new Gson();
		List<Client> clientsFromApi = gson.fromJson(stringResponse, collectionType);
		String id = null;
		for (Client c : clientsFromApi) {
			if (c.getClientId().equals(keyCloakClient.getClientId())) {
				id = c.getId();
				break;
			}
		}
		return id;

	}
}
