/*
 * Adds bootstrap settings to the shared Keycloak properties: a client type that can be read or
 * overridden, and a read-only key output directory.
 */
package com.galtevo.ics.keycloak.properties;

public class KCBootstrapProperties extends KCCommonProperties 
{
	private static final String KEYCLOAK_MASTER_REALM1_CLIENTTYPE = "keycloak.master.realm1.clienttype";
	
	/**
	 * Starts with no file loaded, so each getter returns null until a setter fills it.
	 */
	public KCBootstrapProperties() {}
	
	public KCBootstrapProperties(String propertyFilePath)
	{
		super(propertyFilePath);
	}
	
	public String getClientType()
	{
		return properties.getProperty(KEYCLOAK_MASTER_REALM1_CLIENTTYPE);
	}
	
	public void setClientType(String clientType)
	{
		properties.setProperty(KEYCLOAK_MASTER_REALM1_CLIENTTYPE, clientType);
	}
	
	public String getKeyOutputDirectory()
	{
		return properties.getProperty("keycloak.keys.output.dir");
	}
}
