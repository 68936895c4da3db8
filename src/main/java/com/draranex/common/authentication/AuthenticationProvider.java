/*
 * Common contract for authentication schemes: starting sign-in, and whether app startup should
 * trigger it.
 */
package com.draranex.common.authentication;

public interface AuthenticationProvider
{
	void beginAuthenticate();
	boolean shouldAuthenticateOnStart();
}
