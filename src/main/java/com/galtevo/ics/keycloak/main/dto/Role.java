package com.galtevo.ics.keycloak.main.dto;

/**
 * A realm or client role. The id is set by Keycloak; a new role is posted with its name alone.
 */
public class Role {
	
	private String id;
	private String name;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

}
