/*
 * Gets one admin token, then creates realms through RealmCreator, one per realm description. The
 * list of realms comes from KeycloakConfiguration: at most one realm, named by its realm name, and
 * none when that name is null or empty. Each realm description carries an SMTP server block filled
 * from the bootstrap properties. Every RealmCreator gets the same token, HTTP client, properties
 * and configuration. runBootstrap is the only public entry; the private steps rely on the token it
 * fetches.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.logic.RealmCreator;
import com.galtevo.ics.keycloak.logic.TokenRetriever;
import com.galtevo.ics.keycloak.main.dto.Realm;
import com.galtevo.ics.keycloak.main.dto.SmtpServer;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Client;

import org.apache.commons.lang3.StringUtils;

public class KeycloakBootstrapOrchestrator {

	private Client defaultClient;
	private KCBootstrapProperties kcBootstrapProperties;
	private KeycloakConfiguration keycloakConfiguration;

	public KeycloakBootstrapOrchestrator(Client defaultClient, KCBootstrapProperties kcBootstrapProperties,
										 KeycloakConfiguration keycloakConfiguration) {
		this.defaultClient = defaultClient;
		this.kcBootstrapProperties = kcBootstrapProperties;
		this.keycloakConfiguration = keycloakConfiguration;
	}

	public void runBootstrap() throws Exception {
		TokenRetriever tokenRetriever = new TokenRetriever(kcBootstrapProperties, defaultClient);
		String token = tokenRetriever.retrieveToken();
		createRealms(token);
	}


	/**
	 * Realms are created in list order, each by its own RealmCreator. An exception from one realm
	 * stops the loop, so later realms are not created.
	 */
	private void createRealms(String token) throws Exception {
		List<Realm> realmsToCreate = buildRealmsToCreate();
		for (Realm oneRealm: realmsToCreate) {
			RealmCreator realmCreator = new RealmCreator(kcBootstrapProperties, keycloakConfiguration,
														 token, defaultClient, oneRealm);
			realmCreator.createRealm();
		}
	}

	private List<Realm> buildRealmsToCreate() {
		List<Realm> realmsToCreate = new ArrayList<>();
		// isNotEmpty treats both null and "" as absent. In that case the list stays empty and
		// runBootstrap only fetches a token.
		if (StringUtils.isNotEmpty(keycloakConfiguration.getRealmName())) {
			realmsToCreate.add(buildRealmRepresentation(keycloakConfiguration.getRealmName()));
		}
		return realmsToCreate;
	}

	/**
	 * Only the realm name and the SMTP block are set on the Realm DTO. Host, port, sender address,
	 * account user and account password all come from KCBootstrapProperties.
	 */
	private Realm buildRealmRepresentation(String realmName) {
		Realm realmToCreate = new Realm();
		realmToCreate.setRealm(realmName);
		SmtpServer smtpServer = new SmtpServer();
		smtpServer.setHost(kcBootstrapProperties.getSmtpHost());
		smtpServer.setPort(kcBootstrapProperties.getSmtpPort());
		smtpServer.setFrom(kcBootstrapProperties.getEmailSender());
		smtpServer.setUser(kcBootstrapProperties.getEmailAccountUsername());
		smtpServer.setPassword(kcBootstrapProperties.getEmailAccountPassword());
		realmToCreate.setSmtpServer(smtpServer);
		return realmToCreate;
	}

}
