/*
 * Plain bean with a getter and setter per field and no checks. The two booleans start false and
 * the other fields start null until they are set.
 */
package com.galtevo.ics.keycloak.main.dto;

/**
 * A Keycloak client as the admin API reads and writes it in JSON.
 */
public class Client {
	
	private String id;
	private String clientId;
	private String name;
	private String description;
	/**
	 * In the launcher tests, a TMS_WEB client ends up with publicClient true and an ICS_SERVICE
	 * client with bearerOnly true.
	 */
	private boolean publicClient;
	private boolean bearerOnly;
	/**
	 * The getter and setter pass the same array reference through without copying it. The
	 * web-client test expects the given redirect URL as the first entry.
	 */
	private String[] redirectUris;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClientId() {
		return clientId;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean isPublicClient() {
		return publicClient;
	}
	public void setPublicClient(boolean publicClient) {
		this.publicClient = publicClient;
	}
	public boolean isBearerOnly() {
		return bearerOnly;
	}
	public void setBearerOnly(boolean bearerOnly) {
		this.bearerOnly = bearerOnly;
	}
	public String[] getRedirectUris() {
		return redirectUris;
	}
	public void setRedirectUris(String[] redirectUris) {
		this.redirectUris = redirectUris;
	}

}
