/*
 * Base servlet that builds service and security configuration at startup and passes both to the
 * subclass. It also wraps each request so the container's authenticated user is visible through
 * the thread-local authentication context. init first lets HttpServlet keep the ServletConfig,
 * then builds ServiceConfig, which instantiates every init parameter, and SecurityConfig over the
 * servlet context.
 */
package org.n52.security.service.config.support;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.subject.UsernameIDPrincipal;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;

public abstract class AbstractSecurityServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		init(servletConfig, new ServiceConfig(servletConfig), new SecurityConfig(servletConfig.getServletContext()));
	}

	protected abstract void init(ServletConfig servletConfig, ServiceConfig serviceConfig, SecurityConfig secConfig);

	protected String getServiceName() {
		return getServletName();
	}

	public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
		String user = ((HttpServletRequest) req).getRemoteUser();
		if (user != null) {
			// The remote user name becomes a Subject with exactly one UsernameIDPrincipal, so
			// AuthenticationContext.isAuthenticated is true for it.
			Subject subject = new Subject();
			subject.getPrincipals().add(new UsernameIDPrincipal(user));
			AuthenticationContextUtil.setCurrentAuthenticationContext(new AuthenticationContext(subject));
		}
		try {
			super.service(req, resp);
		} finally {
			// Cleared in finally because container threads are reused, and a later anonymous
			// request on the same thread would otherwise see the previous user.
			AuthenticationContextUtil.setCurrentAuthenticationContext(null);
		}
	}
}
