/*
 * Downloads a client's installation JSON from the admin API, optionally overwrites its
 * auth-server-url, and writes it to a key file named after the realm. outputKeyFile runs the three
 * steps in order and reports failure as false, not as an exception, leaving the caller to decide.
 */
package com.galtevo.ics.keycloak.logic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.RestClientUtils;

import java.io.File;
import java.io.IOException;

import javax.ws.rs.client.Client;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ClientKeyOutputter extends KeyCloakRestApiExecutor {

	/**
	 * Internal id of the client as used in admin URLs, not its clientId string.
	 */
	private String idOfClient;
	private KeycloakConfiguration keycloakConfiguration;

	public ClientKeyOutputter(KCBootstrapProperties kcBootstrapProperties, String token, Client restClient, String idOfClient,
			KeycloakConfiguration keycloakConfiguration) {
		super(kcBootstrapProperties, token, restClient);
		this.idOfClient = idOfClient;
		this.keycloakConfiguration = keycloakConfiguration;
	}

	public boolean outputKeyFile() {
		
		String uri = kcBootstrapProperties.getUrlBasePath() + "/" + String.format("admin/realms/%s/clients/%s/installation/json", keycloakConfiguration.getRealmName(), this.idOfClient);
		Response response = RestClientUtils.doGet(restClient, uri, token, MediaType.APPLICATION_JSON);
		Response.StatusType status = response.getStatusInfo();
		boolean result = false;
		// Only a 200 leads to a write; any other status returns false without touching the file.
		if (status.getStatusCode() == Response.Status.OK.getStatusCode()) {
			String stringResponse = response.readEntity(String.class);
			String actualKey = replaceAuthServerUrl(stringResponse);
			result = saveKeyToFile(actualKey);
		}
		return result;
	}

	private String replaceAuthServerUrl(String stringResponse) {
		String authServerUrl = keycloakConfiguration.getClientConfiguration().getAuthServerUrl();
		// A null or empty auth-server-url keeps the server's JSON exactly as received, formatting
		// included.
		if (StringUtils.isEmpty(authServerUrl)) {
			return stringResponse;
		}
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonObject = jsonParser.parse(stringResponse).getAsJsonObject();
		// addProperty replaces any existing auth-server-url value, and the object is then
		// re-serialized with pretty printing.
		jsonObject.addProperty("auth-server-url", authServerUrl);
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		return gson.toJson(jsonObject);
	}

	private boolean saveKeyToFile(String key) {

		// For key output directory out and realm demo this is out/demo-keycloak.json, so a second
		// write for the same realm overwrites the first.
		String filePath = this.kcBootstrapProperties.getKeyOutputDirectory() + File.separator + keycloakConfiguration.getRealmName() + "-" + "keycloak.json";
		File keyFile = new File(filePath);
		try {
			// FileUtils creates missing parent directories and overwrites an existing file; this
			// two-argument form uses the platform default charset.
			FileUtils.writeStringToFile(keyFile, key);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;		
	}
}
