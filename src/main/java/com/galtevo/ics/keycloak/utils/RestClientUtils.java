/*
 * Sends GET, PUT and POST requests through a caller-supplied JAX-RS client, each adding an
 * Authorization header built from the token by one shared helper. Responses are returned unread,
 * so callers handle status and closing.
 */
package com.galtevo.ics.keycloak.utils;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

/**
 * Helpers for REST calls authorized with a bearer token.
 */
public class RestClientUtils 
{
	private static final String AUTHORIZATION_HEADER = "Authorization";
	private static final String BEARER = "Bearer";

	public static Response doGet(Client client, String url, String token, String acceptedResponse)
	{
		String headerValue = buildBearerValue(token);
		// Only GET names an accepted media type, passed to request(); PUT and POST leave it unset.
		return client
				.target(url)
				.request(acceptedResponse)
				.header(AUTHORIZATION_HEADER, headerValue)
				.get();
	}
	
	public static Response doPut(Client client, String url, String token, Entity entityToPut)
	{
		String headerValue = buildBearerValue(token);
		return client
				.target(url)
				.request()
				.header(AUTHORIZATION_HEADER, headerValue)
				.put(entityToPut);
	}
	
	private static String buildBearerValue(String token)
	{
		// Token abc yields "Bearer abc"; a null token yields "Bearer null".
		return BEARER+" "+token;
	}
	
	public static Response doPost(Client client, String url, String token, Entity<String> entityToPost)
	{
		String headerValue = buildBearerValue(token);
		return client
				.target(url)
				.request()
				.header(AUTHORIZATION_HEADER, headerValue)
				.post(entityToPost);
	}
}
