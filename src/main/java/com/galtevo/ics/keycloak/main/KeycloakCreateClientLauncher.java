/*
 * Command-line entry point that runs KeycloakBootstrapOrchestrator with a realm name and a client
 * configuration taken from the arguments. The arguments are: properties file path, admin user
 * name, admin password, realm name, client type and auth server URL, plus a redirect URL when the
 * type is TMS_WEB. It prints "true" once the bootstrap returns. On any exception it prints "false"
 * and the stack trace, then exits with status 1.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.configuration.ClientConfiguration;
import com.galtevo.ics.keycloak.configuration.KCClientType;
import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;

public class KeycloakCreateClientLauncher {

	public static void main(String [] args) {
		try {
			// With fewer than six arguments it fails before building the HTTP client or making any
			// network call.
			if (args.length < 6) {
				throw new IllegalArgumentException("Must have 6 arguments!");
			}
			ClientConfig config = new ClientConfig();
			Client defaultClient = ClientBuilder.newBuilder().withConfig(config).build();

			String pathToPropertiesFile = args[0];
			KCBootstrapProperties kcBootstrapProperties = new KCBootstrapProperties(pathToPropertiesFile);
			kcBootstrapProperties.setMasterUserName(args[1]);
			kcBootstrapProperties.setMasterPassword(args[2]);

			KeycloakConfiguration keycloakConfiguration = new KeycloakConfiguration();
			keycloakConfiguration.setRealmName(args[3]);

			ClientConfiguration clientConfiguration = new ClientConfiguration();
			// valueOf needs the exact name of an enum constant, case included. An unknown name
			// throws IllegalArgumentException, which ends in "false" and exit status 1.
			KCClientType clientType = KCClientType.valueOf(args[4]);
			clientConfiguration.setClientType(clientType);
			clientConfiguration.setAuthServerUrl(args[5]);

			// Only TMS_WEB needs a seventh argument; for other types a seventh argument is
			// ignored.
			if (KCClientType.TMS_WEB.equals(clientType)) {
				if (args.length < 7) {
					throw new IllegalArgumentException("Must have 7 arguments!");
				}
				clientConfiguration.setRedirectUrl(args[6]);
			}
			keycloakConfiguration.setClientConfiguration(clientConfiguration);

			// The client configuration reaches the server only inside keycloakConfiguration, which
			// the orchestrator passes to each RealmCreator.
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
