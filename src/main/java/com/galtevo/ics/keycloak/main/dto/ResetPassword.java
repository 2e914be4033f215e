package com.galtevo.ics.keycloak.main.dto;

/**
 * The body of the reset-password call: a password credential that is not temporary.
 */
public class ResetPassword {
	
	private String type = "password";
	private String value;
	private boolean temporary = false;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
