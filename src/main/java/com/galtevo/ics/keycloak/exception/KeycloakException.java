package com.galtevo.ics.keycloak.exception;

/**
 * Thrown when the Keycloak admin API answers a call with an unexpected status.
 */
public class KeycloakException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeycloakException(String message) {
		super(message);
	}

}
