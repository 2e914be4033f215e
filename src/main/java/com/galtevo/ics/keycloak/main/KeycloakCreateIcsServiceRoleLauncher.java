/*
 * Command-line entry point that creates a client of type ICS_SERVICE in a realm by calling
 * ClientCreator directly, without the orchestrator. Its arguments are the properties file path,
 * the realm name and one string that is passed to ClientCreator. No admin credentials are set from
 * the arguments, so the token comes from what the properties file supplies. On failure it prints
 * "false" and the stack trace but, unlike the other launchers here, does not call System.exit.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.configuration.ClientConfiguration;
import com.galtevo.ics.keycloak.configuration.KCClientType;
import com.galtevo.ics.keycloak.configuration.KeycloakConfiguration;
import com.galtevo.ics.keycloak.logic.ClientCreator;
import com.galtevo.ics.keycloak.logic.TokenRetriever;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;
import com.galtevo.ics.keycloak.utils.KcClientUtils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;

public class KeycloakCreateIcsServiceRoleLauncher {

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

			ClientConfiguration clientConfiguration = new ClientConfiguration();
			clientConfiguration.setClientType(KCClientType.ICS_SERVICE);
			keycloakConfiguration.setClientConfiguration(clientConfiguration);

			// The token is fetched before the client body is built, with credentials from
			// KCBootstrapProperties only.
			TokenRetriever tokenRetriever = new TokenRetriever(kcBootstrapProperties, defaultClient);
			String token = tokenRetriever.retrieveToken();
			// The client body comes from KcClientUtils.buildDefaultMicroserviceClient. The third
			// argument is wrapped in a one-element array.
			ClientCreator clientCreator = new ClientCreator(kcBootstrapProperties, token, defaultClient,
															KcClientUtils.buildDefaultMicroserviceClient(),
															keycloakConfiguration, new String[] { args[2] } );
			clientCreator.createClient();
			System.out.println("true");
		} catch(Exception ex) {
			System.out.println("false");
			ex.printStackTrace();
		}
	}


}
