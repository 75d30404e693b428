/*
 * Keeps one authentication context per thread, so code running later on a request thread can read
 * what the servlet set for it. get returns null until set is called on that thread.
 */
package org.n52.security.authentication;

public class AuthenticationContextUtil {

	private static final ThreadLocal<AuthenticationContext> CURRENT_CONTEXT = new ThreadLocal<AuthenticationContext>();

	public static AuthenticationContext getCurrentAuthenticationContext() {
		return CURRENT_CONTEXT.get();
	}

	public static void setCurrentAuthenticationContext(AuthenticationContext context) {
		CURRENT_CONTEXT.set(context);
	}
}
