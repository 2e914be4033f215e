/*
 * Creates one realm-level role by posting it to the roles endpoint of the given realm.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.galtevo.ics.keycloak.main.dto.Realm;
import com.galtevo.ics.keycloak.main.dto.Role;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

public class RoleCreator extends KeyCloakRestApiExecutor {

	private Role roleToCreate;
	private Realm parentRealm;

	public RoleCreator(KCBootstrapProperties kcBootstrapProperties, String token, Client defaultClient, Role roleToCreate,
			Realm parentRealm) {
		super(kcBootstrapProperties, token, defaultClient);
		this.roleToCreate = roleToCreate;
		this.parentRealm = parentRealm;
	}

	/**
	 * Returns true on 201 or 409, so an existing role counts as created; any other status returns
	 * false instead of throwing.
	 */
	public boolean createRole() {

		Gson gson = new Gson();
		String roleAsJson = gson.toJson(roleToCreate);
		Entity<String> roleEntity = Entity.json(roleAsJson);
		// Uses the parent realm's name; realm demo gives base/admin/realms/demo/roles.
		String url = kcBootstrapProperties.getUrlBasePath() + "/" + String.format("admin/realms/%s/roles", this.parentRealm.getRealm());
		Response response = RestClientUtils.doPost(restClient, url, token, roleEntity);
		Response.StatusType status = response.getStatusInfo();
		return hasResourceBeenCreated(status);
	}
}
