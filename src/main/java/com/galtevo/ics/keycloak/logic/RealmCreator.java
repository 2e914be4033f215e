/*
 * Creates or updates one realm, then its configured client and realm role, through the admin REST
 * API. createRealm posts the realm, and on 409 it PUTs the same body to the realm's own URL. Only
 * once the realm exists does it create the client, chosen by the configured client type, and then
 * the role. Both steps are handed to ClientCreator and RoleCreator, which reuse this instance's
 * properties, token and REST client.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.galtevo.ics.keycloak.configuration.ClientConfiguration;
import com.galtevo.ics.keycloak.configuration.KCClientType;
import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.exception.KeycloakException;
import com.galtevo.ics.keycloak.main.dto.Realm;
import com.galtevo.ics.keycloak.main.dto.Role;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.KcClientUtils;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class RealmCreator extends KeyCloakRestApiExecutor {
	
	private KeycloakConfiguration keycloakConfiguration;
	/**
	 * Its realm field names the realm in the update URL here and in the role URL built by
	 * RoleCreator.
	 */
	private Realm realmToCreate;

	public RealmCreator(KCBootstrapProperties kcBootstrapProperties, KeycloakConfiguration keycloakConfiguration, String token, Client defaultClient, Realm realmToCreate) {
		super(kcBootstrapProperties, token, defaultClient);
		this.keycloakConfiguration = keycloakConfiguration;
		this.realmToCreate = realmToCreate;
	}

	

	public void createRealm() throws Exception {
		Gson gson = new Gson();
		String realmAsJson = gson.toJson(realmToCreate);
		Entity<String> realmEntity = Entity.json(realmAsJson);
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + "admin/realms";
		Response response = RestClientUtils.doPost(restClient, url, token, realmEntity);
		int createRealmStatusCode = response.getStatusInfo().getStatusCode();
		// Any status other than 201 or 409 throws before the client and role are touched.
		if (createRealmStatusCode != Response.Status.CREATED.getStatusCode() && createRealmStatusCode != Response.Status.CONFLICT.getStatusCode()) {
			throw new KeycloakException(String.format("Creating realm %s failed: statusCode=%s", realmToCreate.getRealm(), createRealmStatusCode) );
		}
		if (createRealmStatusCode == Response.Status.CONFLICT.getStatusCode()) {
			// realm already exists so update it
			String updateRealmUrl = url + "/" + realmToCreate.getRealm();
			Response updateResponse = RestClientUtils.doPut(restClient, updateRealmUrl, token, realmEntity);
			int updateRealmStatusCode = updateResponse.getStatusInfo().getStatusCode();
			// Both 204 and 200 count as a successful update.
			if (updateRealmStatusCode != Response.Status.NO_CONTENT.getStatusCode() &&
	    			updateRealmStatusCode != Response.Status.OK.getStatusCode() ) {
				throw new KeycloakException(String.format("Updating realm %s failed: statusCode=%s", realmToCreate.getRealm(), updateRealmStatusCode) );				
			}
		}
		
		createClient();
		// The boolean from createRoles is discarded, so a role POST that returns false does not
		// make createRealm throw.
		createRoles();		
	}

	private boolean createRoles() {

		// A null or empty role name means there is nothing to create, and this is reported as
		// success.
		if (StringUtils.isEmpty(keycloakConfiguration.getRoleName())) {
			return true;
		}
		Role role = new Role();
		role.setName(keycloakConfiguration.getRoleName());
		
		RoleCreator roleCreator = new RoleCreator(kcBootstrapProperties, token, restClient, role, realmToCreate);
		return roleCreator.createRole();
	}

	private void createClient() throws Exception {
		
		ClientConfiguration clientConfiguration = keycloakConfiguration.getClientConfiguration();
		// Without a client configuration neither a client nor a key file is produced.
		if (clientConfiguration == null) {
			return;
		}
		// A client type matching neither constant creates no client.
		if (clientConfiguration.getClientType().equals(KCClientType.TMS_WEB)) {
			createWebClient();
		} else if (clientConfiguration.getClientType().equals(KCClientType.ICS_SERVICE)) {
			createMicroServiceClient();
		}		
	}

	private void createWebClient() throws Exception {
		com.galtevo.ics.keycloak.main.dto.Client client = new com.galtevo.ics.keycloak.main.dto.Client();
		client.setClientId(KCClientType.TMS_WEB.getId());
		client.setName("TMS Web");
		client.setDescription("TMS UI Application");
		client.setPublicClient(true);
		client.setBearerOnly(false);
		// Single-element array holding the configured redirect URL.
		String[] redirectUris = { keycloakConfiguration.getClientConfiguration().getRedirectUrl() };
		client.setRedirectUris(redirectUris);
		// No role array is passed, so ClientCreator adds no client roles for the web client.
		ClientCreator clientCreator = new ClientCreator(kcBootstrapProperties, token, restClient, client, keycloakConfiguration);
		clientCreator.createClient();
	}

	private void createMicroServiceClient() throws Exception {
		
		com.galtevo.ics.keycloak.main.dto.Client client = KcClientUtils.buildDefaultMicroserviceClient();
		// The service client always gets the CONFIG_ADMIN client role, which UserCreator can later
		// map to users.
		ClientCreator clientCreator = new ClientCreator(kcBootstrapProperties, token, restClient, client, keycloakConfiguration, new String[]{ "CONFIG_ADMIN" });
		clientCreator.createClient();
	}
	
	
	
}
