/*
 * Command-line entry point that changes the password of an admin user in the "master" realm. It
 * takes five positional arguments: base URL, admin user name, current password, new password and
 * client id. It logs in with the current credentials to get a token, then resets that same user's
 * password to the new one. It prints the true or false result of the changer; on any exception it
 * prints the stack trace and exits with status 1.
 */
package com.galtevo.ics.keycloak.main;

import com.galtevo.ics.keycloak.logic.TokenRetriever;
import com.galtevo.ics.keycloak.logic.UserPasswordChanger;
import com.galtevo.ics.keycloak.properties.KCChangePasswordProperties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.glassfish.jersey.client.ClientConfig;

public class KeycloakChangePasswordLauncher {

	public static void main(String [] args) {
		try {
			// Arguments beyond the fifth are ignored.
			if (args.length < 5) {
				throw new IllegalArgumentException("Must have at least 5 arguments!");
			}

			ClientConfig config = new ClientConfig();
			Client defaultClient = ClientBuilder.newBuilder().withConfig(config).build();

			KCChangePasswordProperties kcChangePasswordProperties = new KCChangePasswordProperties();
			kcChangePasswordProperties.setUrlBasePath(args[0]);
			kcChangePasswordProperties.setMasterUserName(args[1]);
			kcChangePasswordProperties.setMasterPassword(args[2]);
			kcChangePasswordProperties.setMasterPasswordNew(args[3]);
			kcChangePasswordProperties.setMasterClientId(args[4]);

			TokenRetriever tokenRetriever = new TokenRetriever(kcChangePasswordProperties, defaultClient);
			String token = tokenRetriever.retrieveToken();

			// The user whose password changes is the same master user whose login produced the
			// token.
			UserPasswordChanger passwordChanger = new UserPasswordChanger(kcChangePasswordProperties, kcChangePasswordProperties.getMasterUserName(),
																		  kcChangePasswordProperties.getMasterPasswordNew(), token,
																		  defaultClient, "master");
			System.out.println(passwordChanger.changePassword());
		} catch(Exception ex) {
			ex.printStackTrace();
			System.exit(1);
		}
	}

}
