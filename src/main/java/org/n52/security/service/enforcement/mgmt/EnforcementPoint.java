/*
 * Mutable bean holding the stored description of one enforcement point. Its getter names are what
 * the management service's sorting and filtering by property name resolve against, so renaming a
 * getter changes which sort and filter names work. Every field except the properties map starts
 * null or false, and only the caller decides what gets filled in.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EnforcementPoint {

	private String m_id;
	private String m_module;
	private String m_endpoint;
	private String m_endpointPolicyId;
	private String m_description;
	private String m_createdBy;
	private String m_changedBy;
	/**
	 * False for a freshly built point until set explicitly.
	 */
	private boolean m_activated;
	/**
	 * Null until set; with null, WSSUrlResolver builds no scheme URLs for this point.
	 */
	private String[] m_authenticationSchemes;
	/**
	 * Both dates stay null unless a caller sets them; nothing here stamps them automatically.
	 */
	private Date m_createdAt;
	private Date m_changedAt;
	/**
	 * Starts as an empty map so addProperty works on a new instance. setProperties replaces it
	 * wholesale, and a null passed there makes addProperty throw NullPointerException.
	 */
	private Map<String, String> m_properties = new HashMap<String, String>();

	public String getId() {
		return m_id;
	}

	public void setId(String id) {
		m_id = id;
	}

	public String getModule() {
		return m_module;
	}

	public void setModule(String module) {
		m_module = module;
	}

	public String getEndpoint() {
		return m_endpoint;
	}

	public void setEndpoint(String endpoint) {
		m_endpoint = endpoint;
	}

	public String getEndpointPolicyId() {
		return m_endpointPolicyId;
	}

	public void setEndpointPolicyId(String endpointPolicyId) {
		m_endpointPolicyId = endpointPolicyId;
	}

	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getCreatedBy() {
		return m_createdBy;
	}

	public void setCreatedBy(String createdBy) {
		m_createdBy = createdBy;
	}

	public String getChangedBy() {
		return m_changedBy;
	}

	public void setChangedBy(String changedBy) {
		m_changedBy = changedBy;
	}

	public boolean isActivated() {
		return m_activated;
	}

	public void setActivated(boolean activated) {
		m_activated = activated;
	}

	/**
	 * Returns the held array itself, so element changes by a caller alter this point.
	 */
	public String[] getAuthenticationSchemes() {
		return m_authenticationSchemes;
	}

	public void setAuthenticationSchemes(String[] authenticationSchemes) {
		m_authenticationSchemes = authenticationSchemes;
	}

	public Date getCreatedAt() {
		return m_createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		m_createdAt = createdAt;
	}

	public Date getChangedAt() {
		return m_changedAt;
	}

	public void setChangedAt(Date changedAt) {
		m_changedAt = changedAt;
	}

	/**
	 * Returns the live map, so callers' puts and removes change this point directly.
	 */
	public Map<String, String> getProperties() {
		return m_properties;
	}

	public void setProperties(Map<String, String> properties) {
		m_properties = properties;
	}

	/**
	 * An existing key is overwritten with the new value.
	 */
	public void addProperty(String key, String value) {
		m_properties.put(key, value);
	}
}
