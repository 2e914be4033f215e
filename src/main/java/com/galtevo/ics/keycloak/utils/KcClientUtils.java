/*
 * Builds the default Keycloak client record shared by all microservice instances, identified by
 * the service client type's id.
 */
package com.galtevo.ics.keycloak.utils;

import com.galtevo.ics.keycloak.configuration.KCClientType;
import com.galtevo.ics.keycloak.main.dto.Client;

/**
 * This class provides utility methods for client objects. 
 *
 */
public final class KcClientUtils 
{
	private KcClientUtils() { }

	public static Client buildDefaultMicroserviceClient()
	{
		Client client = new Client();
		client.setClientId(KCClientType.ICS_SERVICE.getId());
		client.setName("ICS Service");
		client.setDescription("A generic client used for all microservice instances");
		client.setPublicClient(false);
		client.setBearerOnly(true);
		return client;
	}
}
