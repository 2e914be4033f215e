/*
 * Two client kinds, each carrying the clientId string used to create or find that client.
 */
package com.galtevo.ics.keycloak.configuration;

public enum KCClientType {
	
	TMS_WEB("tms-web"),
	ICS_SERVICE("ics-service");
	
	private String id;
	
	private KCClientType(String id) {
		
		this.id =id;
	}
	public String getId() {
		return id;
	}

}
