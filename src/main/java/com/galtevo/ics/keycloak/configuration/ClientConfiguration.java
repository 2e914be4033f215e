package com.galtevo.ics.keycloak.configuration;

/**
 * The client to create in a realm: its type, the auth-server-url written into its key file, and
 * the redirect URL of a web client.
 */
public class ClientConfiguration {
	
	private KCClientType clientType;
	private String authServerUrl;
	private String redirectUrl;
	
	public KCClientType getClientType() {
		return clientType;
	}
	public void setClientType(KCClientType clientType) {
		this.clientType = clientType;
	}
	public String getAuthServerUrl() {
		return authServerUrl;
	}
	public void setAuthServerUrl(String authServerUrl) {
		this.authServerUrl = authServerUrl;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

}
