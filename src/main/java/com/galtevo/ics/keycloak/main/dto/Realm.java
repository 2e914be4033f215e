package com.galtevo.ics.keycloak.main.dto;

/**
 * A realm as posted to the admin API: its name and its SMTP settings.
 */
public class Realm {
	
	private String realm;
	private SmtpServer smtpServer;
	
	public String getRealm() {
		return realm;
	}
	public void setRealm(String realm) {
		this.realm = realm;
	}
	public SmtpServer getSmtpServer() {
		return smtpServer;
	}
	public void setSmtpServer(SmtpServer smtpServer) {
		this.smtpServer = smtpServer;
	}

}
