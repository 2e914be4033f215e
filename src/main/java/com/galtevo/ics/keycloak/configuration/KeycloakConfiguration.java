/*
 * Mutable holder for one realm's settings: the realm name placed in every admin URL, a client
 * configuration that decides which client is created (none when null), and a realm role name
 * created afterwards (skipped when empty).
 */
package com.galtevo.ics.keycloak.configuration;

public class KeycloakConfiguration {
	
	private String realmName;
	private ClientConfiguration clientConfiguration;
	private String roleName;
	
	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}
	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}
	public String getRealmName() {
		return realmName;
	}
	public void setRealmName(String realmName) {
		this.realmName = realmName;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	

}
