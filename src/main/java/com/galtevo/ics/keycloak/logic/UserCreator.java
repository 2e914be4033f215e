package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.galtevo.ics.keycloak.configuration.KCClientType;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.main.dto.Role;
import com.galtevo.ics.keycloak.main.dto.User;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a user in a realm and can map one client role of the ics-service client to that user.
 */
public class UserCreator extends KeyCloakRestApiExecutor {

	private String realm;
	private User userToCreate;

	public UserCreator(KCBootstrapProperties kcBootstrapProperties, String token, Client defaultClient, String realm,
			User userToCreate) {
		super(kcBootstrapProperties, token, defaultClient);

		this.realm = realm;
		this.userToCreate = userToCreate;
	}

	/**
	 * A 409 Conflict still proceeds to the role mapping, so rerunning assigns the role to the
	 * existing user. Other statuses, or a client role that is not added, throw KeycloakException.
	 */
	public void createUser() throws Exception {
		Gson gson = new Gson();
		String userAsJson = gson.toJson(userToCreate);
		Entity<String> userEntity = Entity.json(userAsJson);
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + String.format("admin/realms/%s/users", realm);
		Response response = RestClientUtils.doPost(restClient, url, token, userEntity);
		Response.StatusType status = response.getStatusInfo();
		if (hasResourceBeenCreated(status)) {
			// A null or empty clientRoleToAdd means only the user is created.
			if (!StringUtils.isEmpty(userToCreate.getClientRoleToAdd()) && !addClientRole()) {
				throw new KeycloakException(String.format("Adding client role %s failed", userToCreate.getClientRoleToAdd()));
			}
		} else {
			throw new KeycloakException(String.format("Create user failed: statusCode=%s", status.getStatusCode()));
		}
	}

	/**
	 * The create response is not read for an id, so the user is looked up by username instead.
	 * Returns false when the ics-service client, the user or the role is not found, or when the
	 * mapping POST returns anything but 204.
	 */
	private boolean addClientRole() {
		com.galtevo.ics.keycloak.main.dto.Client icsServiceClient = retrieveICSClient(KCClientType.ICS_SERVICE.getId());
		if (icsServiceClient == null) {
			return false;
		}
		// get the user we just created
		UserRetriever userRetriever = new UserRetriever(kcBootstrapProperties, token, restClient, realm);
		User user = userRetriever.retrieveUserByUserName(this.userToCreate.getUsername());
		if (user == null) {
			return false;
		}
		// now we have the client we need to find the role
		Role roleToAdd = findRole(icsServiceClient.getId(), user.getId(), this.userToCreate.getClientRoleToAdd());
		if (roleToAdd == null) {
			return false;
		}
		Gson gson = new Gson();
		// The role is sent exactly as the available-roles call returned it, wrapped in a
		// one-element array.
		String roleAsJson = gson.toJson(new Role[]{roleToAdd});
		Entity<String> roleEntity = Entity.json(roleAsJson);
		String clientRolemappingsUrl = kcBootstrapProperties.getUrlBasePath() + "/"
				+ String.format("admin/realms/%s/users/%s/role-mappings/clients/%s", realm, user.getId(), icsServiceClient.getId());
		Response response = RestClientUtils.doPost(restClient, clientRolemappingsUrl, token, roleEntity);
		Response.StatusType status = response.getStatusInfo();
		return status.getStatusCode() == Response.Status.NO_CONTENT.getStatusCode();
	}

	/**
	 * Matches on clientId, for example ics-service. Returns the whole client so its internal id
	 * can be used in later URLs. Returns null on a non-200 status or when nothing matches.
	 */
	private com.galtevo.ics.keycloak.main.dto.Client retrieveICSClient(String clientId) {
		
		Gson gson = new Gson();
		String clientsUrl = kcBootstrapProperties.getUrlBasePath() + "/"
				+ String.format("admin/realms/%s/clients", realm);
		Response response = RestClientUtils.doGet(restClient, clientsUrl, token,
				MediaType.APPLICATION_JSON);
		Response.StatusType status = response.getStatusInfo();
		com.galtevo.ics.keycloak.main.dto.Client[] clients = null;
		if (status.getStatusCode() == Response.Status.OK.getStatusCode()) {
			String stringResponse = response.readEntity(String.class);
			clients = gson.fromJson(stringResponse, com.galtevo.ics.keycloak.main.dto.Client[].class);
		}
		// find the client with the requested client id in the response
		com.galtevo.ics.keycloak.main.dto.Client icsServiceClient = null;
		if (clients != null) {
			for (com.galtevo.ics.keycloak.main.dto.Client c : clients) {
				if (c.getClientId().equals(clientId)) {
					icsServiceClient = c;
					break;
				}
			}
		}
		return icsServiceClient;

	}

	/**
	 * idOfClient is the client's internal id, not its clientId string. Returns null on a non-200
	 * status or when no role has the requested name.
	 */
	private Role findRole(String idOfClient, String userId, String clientRoleToAdd) {

		Gson gson = new Gson();
		String rolesUrl = kcBootstrapProperties.getUrlBasePath() + "/"
				+ String.format("admin/realms/%s/users/%s/role-mappings/clients/%s/available",  realm, userId, idOfClient);
		Response response = RestClientUtils.doGet(restClient, rolesUrl, token, MediaType.APPLICATION_JSON);
		Response.StatusType status = response.getStatusInfo();
		Role[] availableClientRolesToAddToUser = null;
		if (status.getStatusCode() == Response.Status.OK.getStatusCode()) {
			String stringResponse = response.readEntity(String.class);
			availableClientRolesToAddToUser = gson.fromJson(stringResponse, Role[].class);
		}
		// need to get the one we want from the array and then build appropriate
		// array inline with what kc rest requires
		Role role = null;
		if (availableClientRolesToAddToUser != null) {
			for (Role oneRole : availableClientRolesToAddToUser) {
				if (oneRole.getName().equals(clientRoleToAdd)) {
					role = oneRole;
					break;
				}
			}
		}
		return role;
	}
	
}
