/*
 * Has only the implicit no-arg constructor, so its properties start empty and no file is read.
 */
package com.galtevo.ics.keycloak.properties;

public class KCChangePasswordProperties extends KCCommonProperties 
{

}
