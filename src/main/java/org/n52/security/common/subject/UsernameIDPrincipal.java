/*
 * Principal that carries a plain user name and returns it unchanged from getName.
 */
package org.n52.security.common.subject;

import java.security.Principal;

public class UsernameIDPrincipal implements Principal {

	private String m_name;

	public UsernameIDPrincipal(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
