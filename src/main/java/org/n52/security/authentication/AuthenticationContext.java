/*
 * Wraps a JAAS Subject for the current caller; it counts as authenticated once the subject holds
 * at least one principal.
 */
package org.n52.security.authentication;

import javax.security.auth.Subject;

public class AuthenticationContext {

	private Subject m_subject;

	public AuthenticationContext(Subject subject) {
		m_subject = subject;
	}

	public Subject getSubject() {
		return m_subject;
	}

	public boolean isAuthenticated() {
		return !m_subject.getPrincipals().isEmpty();
	}
}
