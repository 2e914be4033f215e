/*
 * Holds configuration read from a Java properties file and exposes each known key through a
 * getter, with setters for the Keycloak master credentials, client id, base path and new password.
 * The path constructor loads the file into the shared Properties object once, and subclasses read
 * that object directly to add their own keys. Setters change only the in-memory values; nothing
 * here writes back to the file. A missing key makes its getter return null.
 */
package com.galtevo.ics.keycloak.properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Utility class for configuration data
 * from a property file
 *
 */
public abstract class KCCommonProperties 
{
	private static final String KEYCLOAK_MASTER_CLIENTID = "keycloak.master.clientid";
	private static final String KEYCLOAK_MASTER_PASSWORD = "keycloak.master.password";
	private static final String KEYCLOAK_MASTER_USERNAME = "keycloak.master.username";
	private static final String KEYCLOAK_BASEPATH = "keycloak.basepath";
	
	private static final String KEYCLOAK_MASTER_PASSWORD_NEW = "keycloak.master.password.new";

	/**
	 * Shared with subclasses, which read and write their own keys here.
	 */
	protected Properties properties;
	private String propertyFilePath;


	/**
	 * Loads nothing and leaves the path null; values exist only after setters run.
	 */
	public KCCommonProperties()
	{
		properties = new Properties();
	}
	
	/**
	 * Reads the file at once. If opening or reading fails, throws UncheckedIOException.
	 */
	public KCCommonProperties(String propertyFilePath)
	{
		this.propertyFilePath = propertyFilePath;
		loadProperties();
	}
	
	private void loadProperties()
	{
		properties = new Properties();
		InputStream input = null;
		try 
		{
			// If the file cannot be opened, input stays null and the finally block skips closing.
			input = new FileInputStream(propertyFilePath);
			properties.load(input);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(ex);
		}
		finally 
		{
			if (input != null) 
			{
				try 
				{
					input.close();
				}
				catch (IOException e) 
				{
					// A close failure after a good load still fails construction; if both load and
					// close fail, this exception replaces the load one.
					throw new UncheckedIOException(e);
				}
			}
		}
	}
	
	public String getMasterPasswordNew()
	{
		return properties.getProperty(KEYCLOAK_MASTER_PASSWORD_NEW);
	}
	
	public void setMasterPasswordNew(String newMasterPassword)
	{
		properties.setProperty(KEYCLOAK_MASTER_PASSWORD_NEW, newMasterPassword);
	}
	
	public String getUrlBasePath()
	{
		return properties.getProperty(KEYCLOAK_BASEPATH);
	}
	
	public void setUrlBasePath(String basePathUrl)
	{
		properties.setProperty(KEYCLOAK_BASEPATH, basePathUrl);
	}
	
	public String getMasterUserName()
	{
		return properties.getProperty(KEYCLOAK_MASTER_USERNAME);
	}
	
	public void setMasterUserName(String masterUserName)
	{
		properties.setProperty(KEYCLOAK_MASTER_USERNAME, masterUserName);
	}
	
	public String getMasterPassword()
	{
		return properties.getProperty(KEYCLOAK_MASTER_PASSWORD);
	}
	
	public void setMasterPassword(String masterPassword)
	{
		properties.setProperty(KEYCLOAK_MASTER_PASSWORD, masterPassword);
	}
	
	public String getMasterClientId()
	{
		return properties.getProperty(KEYCLOAK_MASTER_CLIENTID);
	}
	
	public void setMasterClientId(String clientId)
	{
		properties.setProperty(KEYCLOAK_MASTER_CLIENTID, clientId);
	}
	
	/**
	 * The SMTP and email settings are read-only, and the port comes back as an unparsed string.
	 */
	public String getSmtpHost()
	{
		return properties.getProperty("smtp.host");
	}
	
	public String getSmtpPort()
	{
		return properties.getProperty("smtp.port");
	}
	
	public String getEmailSender()
	{
		return properties.getProperty("email.sender");
	}
	
	public String getEmailAccountUsername()
	{
		return properties.getProperty("email.account.username");
	}
	
	public String getEmailAccountPassword()
	{
		return properties.getProperty("email.account.password");
	}


}
