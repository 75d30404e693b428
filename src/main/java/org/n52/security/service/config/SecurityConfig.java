/*
 * Creates objects lazily from class names stored as servlet context init parameters. It caches one
 * instance per parameter name, so repeated lookups of a name return the same object.
 */
package org.n52.security.service.config;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

public class SecurityConfig {

	private ServletContext m_servletContext;
	private Map<String, Object> m_instances = new HashMap<String, Object>();

	public SecurityConfig(ServletContext servletContext) {
		m_servletContext = servletContext;
	}

	public synchronized Object getPreConfiguredInstance(String name) {
		String className = m_servletContext.getInitParameter(name);
		// An unset parameter puts nothing in the cache, so the result is null. The containsKey
		// check under the method lock makes creation happen at most once per name.
		if (className != null && !m_instances.containsKey(name)) {
			m_instances.put(name, newInstance(className));
		}
		return m_instances.get(name);
	}

	/**
	 * Package-visible so ServiceConfig can reuse it. The class needs a public no-argument
	 * constructor, and any reflection failure is wrapped in an IllegalArgumentException naming the
	 * class.
	 */
	static Object newInstance(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create an instance of <" + className + ">", e);
		}
	}
}
