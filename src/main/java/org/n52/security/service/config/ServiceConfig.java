/*
 * Treats the value of every servlet init parameter as a class name and instantiates it. The
 * parameter named instance becomes the main service object, and every other object goes into the
 * properties map under its parameter name.
 */
package org.n52.security.service.config;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

public class ServiceConfig {

	private Object m_instance;
	private Map<String, Object> m_properties = new HashMap<String, Object>();

	public ServiceConfig(ServletConfig servletConfig) {
		for (Enumeration<String> names = servletConfig.getInitParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			// Instantiation happens eagerly here, so one bad class name makes the whole
			// constructor throw IllegalArgumentException.
			Object instance = SecurityConfig.newInstance(servletConfig.getInitParameter(name));
			if ("instance".equals(name)) {
				m_instance = instance;
			} else {
				m_properties.put(name, instance);
			}
		}
	}

	public Object getInstance() {
		return m_instance;
	}

	public Map<String, Object> getProperties() {
		return m_properties;
	}
}
