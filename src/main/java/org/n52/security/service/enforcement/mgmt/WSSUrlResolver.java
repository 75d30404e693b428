package org.n52.security.service.enforcement.mgmt;

import java.util.LinkedHashMap;
import java.util.Map;

public class WSSUrlResolver {

	private String m_wssBaseUrl;

	public boolean isBaseUrlSet() {
		return m_wssBaseUrl != null;
	}

	public void setWssBaseUrl(String wssBaseUrl) {
		m_wssBaseUrl = wssBaseUrl;
	}

	public Map<String, String> buildSchemeUrls(EnforcementPoint ep) {
		Map<String, String> schemeUrls = new LinkedHashMap<String, String>();
		String[] schemes = ep.getAuthenticationSchemes();
		// A null scheme array yields an empty map. String concatenation turns an unset base into
		// the text null, which is why isBaseUrlSet exists for callers to check first.
		for (int i = 0; schemes != null && i < schemes.length; i++) {
			schemeUrls.put(schemes[i], m_wssBaseUrl + "/service/" + ep.getId() + "/" + schemes[i]);
		}
		return schemeUrls;
	}
}
