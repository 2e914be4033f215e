/*
 * Command-line entry point that creates an enabled user in a realm and then sets that user's
 * password. The arguments are: properties file path, admin user name, admin password, target
 * realm, user name, password, first name, last name and an optional client role. One token from
 * the admin login serves both steps; the User built here carries no password, so the password is
 * set by a second call. It prints the boolean from the password change, or "false" and the stack
 * trace on any exception, and does not call System.exit.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.logic.TokenRetriever;
import com.galtevo.ics.keycloak.logic.UserCreator;
import com.galtevo.ics.keycloak.logic.UserPasswordChanger;
import com.galtevo.ics.keycloak.main.dto.User;
import com.galtevo.ics.keycloak.properties.KCBootstrapProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;

public class KeycloakCreateUserLauncher {

	public static void main(String [] args) {
		try {
			if (args.length < 8) {
				throw new IllegalArgumentException("Must have at least 8 arguments!");
			}

			ClientConfig config = new ClientConfig();
			Client defaultClient = ClientBuilder.newBuilder().withConfig(config).build();

			String pathToPropertiesFile = args[0];
			KCBootstrapProperties kcBootstrapProperties = new KCBootstrapProperties(pathToPropertiesFile);
			kcBootstrapProperties.setMasterUserName(args[1]);
			kcBootstrapProperties.setMasterPassword(args[2]);
			TokenRetriever tokenRetriever = new TokenRetriever(kcBootstrapProperties, defaultClient);

			String token = tokenRetriever.retrieveToken();

			// Arguments are read out of order: args[5], the password, is used only after the user
			// exists.
			String realmToCreateUserIn = args[3];
			User user = new User();
			user.setUsername(args[4]);
			user.setFirstName(args[6]);
			user.setLastName(args[7]);
			user.setEnabled(true);

			// A ninth argument, when given, becomes the client role to add. Any arguments after it
			// are ignored.
			if (args.length > 8) {
				String role = args[8];
				user.setClientRoleToAdd(role);
			}

			UserCreator userCreator = new UserCreator(kcBootstrapProperties, token, defaultClient, realmToCreateUserIn, user);
			userCreator.createUser();

			String password = args[5];
			// The changer looks the user up by name again, so the new user must already appear in
			// the realm's user list; if it does not, false is printed.
			UserPasswordChanger passwordChanger = new UserPasswordChanger(kcBootstrapProperties, user.getUsername(),
																		  password, token, defaultClient, realmToCreateUserIn);
			boolean success = passwordChanger.changePassword();
			System.out.println(success);

		} catch(Exception ex) {
			System.out.println("false");
			ex.printStackTrace();
		}
	}

}
