package com.galtevo.ics.keycloak.main.dto;

/**
 * The token endpoint's answer; only the access token is read.
 */
public class Token {
	
	private String access_token;
	
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

}
