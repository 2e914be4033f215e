package com.galtevo.ics.keycloak.main.dto;

/**
 * A user as the admin API reads and writes it. clientRoleToAdd is this program's own: it names a
 * client role of ics-service to map to the user, and is transient so Gson never sends it.
 */
public class User {
	
	private String id;
	private String username;
	private String firstName;
	private String lastName;
	private boolean enabled;
	private transient String clientRoleToAdd;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public String getClientRoleToAdd() {
		return clientRoleToAdd;
	}
	public void setClientRoleToAdd(String clientRoleToAdd) {
		this.clientRoleToAdd = clientRoleToAdd;
	}

}
