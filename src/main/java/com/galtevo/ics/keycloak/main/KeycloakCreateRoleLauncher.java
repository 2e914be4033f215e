/*
 * Command-line entry point that takes a properties file path, a realm name and a role name. It
 * stores both names in KeycloakConfiguration and runs KeycloakBootstrapOrchestrator with it. No
 * admin credentials are set from the arguments, so token retrieval uses what KCBootstrapProperties
 * loaded. It prints "true" on success; on any exception it prints "false" and the stack trace,
 * then exits with status 1.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;

public class KeycloakCreateRoleLauncher {

	public static void main(String [] args) {
		try {
			if (args.length < 3) {
				throw new IllegalArgumentException("Must have 3 arguments!");
			}
			ClientConfig config = new ClientConfig();
			Client defaultClient = ClientBuilder.newBuilder().withConfig(config).build();

			String pathToPropertiesFile = args[0];
			KCBootstrapProperties kcBootstrapProperties = new KCBootstrapProperties(pathToPropertiesFile);

			KeycloakConfiguration keycloakConfiguration = new KeycloakConfiguration();
			keycloakConfiguration.setRealmName(args[1]);
			// The role name travels only inside keycloakConfiguration, which the orchestrator
			// passes to each RealmCreator.
			keycloakConfiguration.setRoleName(args[2]);

			KeycloakBootstrapOrchestrator bootstrapOrchestrator = new KeycloakBootstrapOrchestrator(defaultClient,
					kcBootstrapProperties, keycloakConfiguration);
			bootstrapOrchestrator.runBootstrap();
			System.out.println("true");
		} catch(Exception ex) {
			System.out.println("false");
			ex.printStackTrace();
			System.exit(1);
		}
	}

}
