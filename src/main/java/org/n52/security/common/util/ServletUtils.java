/*
 * Builds an absolute URL that names the servlet handling a request, from that request's scheme,
 * host, port and paths.
 */
package org.n52.security.common.util;

import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

	public static String getServletUrlString(HttpServletRequest req) {
		return new StringBuilder(req.getScheme()).append("://").append(req.getServerName())
				.append(':').append(req.getServerPort())
				.append(req.getContextPath()).append(req.getServletPath()).toString();
	}
}
