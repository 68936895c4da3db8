/*
 * Key names and fixed values for reading service and user settings. Four of the AUTHMODE values
 * match provider classes in this package.
 */
package com.draranex.common.authentication;

public class PropertyListConstants
{
	// Service settings
	public static final String ORGANIZATION_KEY = "OrganizationKey";
	public static final String APPLICATION_MODE = "ApplicationMode";
	public static final String AUTHENTICATION_MODE = "AuthenticationMode";
	public static final String SUPPORT_URL = "SupportUrl";
	public static final String SUPPORT_HTML = "SupportHtml";
	public static final String SUPPORT_TYPE = "SupportType";
	
	/**
	 * Possible values of the SupportType setting.
	 */
	public static final String SUPPORT_TYPE_URL = "Url";
	public static final String SUPPORT_TYPE_HTML = "Html";
	
	// User information
	public static final String USERNAME = "UserName";
	/**
	 * The provisioned provider reads these two keys from Storage as the user's credentials.
	 */
	public static final String PASSWORD = "Password";
	
	// Authentication mode values
	public static final String AUTHMODE_SIMPLE = "Simple";
	public static final String AUTHMODE_GOOGLE = "Google";
	public static final String AUTHMODE_MACHINE = "Machine";
	public static final String AUTHMODE_OPENDIRECTORY = "OpenDirectory";
	public static final String AUTHMODE_PROVISIONED = "Provisioned";
}
