/*
 * Integration test that starts embedded Jetty with the webapp deployed three times: at /security,
 * at /secured behind HTTP Basic authentication, and at the root. It then drives the enforcement
 * point REST API over plain HTTP. All tests share one server for the whole class, so each creates
 * points with its own ids and filters on its own endpoint value to avoid seeing the others' data.
 * Responses are parsed as JSON, while non-200 responses come back as their status code text, so
 * status and body assertions compare strings the same way.
 */
package org.n52.security.service.enforcement.mgmt;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.security.UserStore;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.n52.security.common.util.StringUtils;

public class EnforcementPointManagementRestServletTest {

	/**
	 * Basic credentials for the user registered in startJetty, Base64-encoded in the user:password
	 * form that HTTP Basic requires.
	 */
	private static final String AUTHORIZATION = "Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
	private static Server s_server;
	private static String s_host;
	private static String s_baseUrl;

	@BeforeClass
	public static void startJetty() throws Exception {
		WebAppContext secured = new WebAppContext("src/main/webapp", "/secured");
		// Requires the user role, with authentication, on every path of the /secured context, so
		// only requests with valid credentials reach its servlets there.
		Constraint constraint = new Constraint(Constraint.__BASIC_AUTH, "user");
		constraint.setAuthenticate(true);
		ConstraintMapping mapping = new ConstraintMapping();
		mapping.setPathSpec("/*");
		mapping.setConstraint(constraint);
		UserStore users = new UserStore();
		users.addUser("alice", Credential.getCredential("secret"), new String[] {"user"});
		HashLoginService loginService = new HashLoginService("test");
		loginService.setUserStore(users);
		// Reuses the security handler the web app context already holds, adding the constraint,
		// the in-memory user store and the Basic authenticator to it.
		ConstraintSecurityHandler security = (ConstraintSecurityHandler) secured.getSecurityHandler();
		security.addConstraintMapping(mapping);
		security.setLoginService(loginService);
		security.setAuthenticator(new BasicAuthenticator());
		// Port 0 lets the operating system pick a free port, and the real port is read back from
		// the connector after start.
		s_server = new Server(0);
		// Contexts match by path prefix, so the root context serves everything outside /security
		// and /secured; testGetOne relies on this to check URLs built without a context path.
		s_server.setHandler(new ContextHandlerCollection(new WebAppContext("src/main/webapp", "/security"), secured,
				new WebAppContext("src/main/webapp", "/")));
		s_server.start();
		s_host = "http://localhost:" + ((NetworkConnector) s_server.getConnectors()[0]).getLocalPort();
		s_baseUrl = s_host + "/security/mgmt/enforcementpoints";
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		s_server.stop();
	}

	private static String call(String method, String url, String body, String... header) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		// Takes exactly one header name-value pair; any other count of varargs sends no extra
		// header.
		if (header.length == 2) {
			connection.setRequestProperty(header[0], header[1]);
		}
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/json");
			// The body is written before getResponseCode, which then sends the request with it.
			connection.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// A non-200 status is returned as its number in text, for example "404", instead of a
		// body.
		if (connection.getResponseCode() != 200) {
			return String.valueOf(connection.getResponseCode());
		}
		return StringUtils.getStreamAsString(connection.getInputStream(), "UTF-8");
	}

	private static String create(String baseUrl, String id, String module, String endpoint, String... header) throws IOException {
		// Every point created here gets the schemes basic and saml, a
		// redirectionAuthenticationScheme and createdBy anna; testCreate expects the server to
		// keep the unknown redirection field among the point's properties.
		return call("POST", baseUrl, "{\"id\":\"" + id + "\",\"module\":\"" + module + "\",\"endpoint\":\"" + endpoint
				+ "\",\"authenticationSchemes\":[\"basic\",\"saml\"],\"redirectionAuthenticationScheme\":\"basic\",\"createdBy\":\"anna\"}", header);
	}

	private static JSONArray list(String url, String... header) throws IOException {
		// Single-point URLs also answer with a JSON array, so callers take element 0.
		return JSONArray.fromObject(call("GET", url, null, header));
	}

	@Test
	public void testCreate() throws IOException {
		JSONObject response = JSONObject.fromObject(create(s_baseUrl, "create1", "wms", "http://create"));
		assertEquals(s_baseUrl + "/enforcementpoint/create1", response.getString("url"));
		JSONObject ep = list(response.getString("url")).getJSONObject(0);
		assertEquals("anna", ep.getString("createdBy"));
		assertEquals("basic", ep.getJSONObject("properties").getString("redirectionAuthenticationScheme"));
	}

	@Test
	public void testGetOne() throws IOException {
		create(s_baseUrl, "get1", "wms", "http://get");
		JSONObject ep = list(s_baseUrl + "/enforcementpoint/get1").getJSONObject(0);
		assertEquals("wms", ep.getString("module"));
		// Scheme URLs are built from the servlet's own context path, so points managed under
		// /security map to /security/service/<id>/<scheme>.
		assertEquals(s_host + "/security/service/get1/saml", ep.getJSONObject("authenticationSchemeUrls").getString("saml"));
		create(s_host + "/mgmt/enforcementpoints", "root1", "wms", "http://root");
		ep = list(s_host + "/mgmt/enforcementpoints/enforcementpoint/root1").getJSONObject(0);
		// Under the root context the same point URL has no context prefix.
		assertEquals(s_host + "/service/root1/saml", ep.getJSONObject("authenticationSchemeUrls").getString("saml"));
	}

	@Test
	public void testList() throws IOException {
		create(s_baseUrl, "list1", "wms", "http://list");
		JSONArray eps = list(s_baseUrl + "?endpoint=http://list");
		assertEquals(1, eps.size());
		assertEquals(s_baseUrl + "/enforcementpoint/list1", eps.getJSONObject(0).getString("url"));
		assertEquals(s_host + "/security/service/list1/basic", eps.getJSONObject(0).getJSONObject("authenticationSchemeUrls").getString("basic"));
	}

	@Test
	public void testListSortsAndPages() throws IOException {
		create(s_baseUrl, "sort3", "wms", "http://sort");
		create(s_baseUrl, "sort2", "wfs", "http://sort");
		create(s_baseUrl, "sort1", "wms", "http://sort");
		// Filters to the three sort points, then orders by module descending and id ascending:
		// sort1 (wms), sort3 (wms), sort2 (wfs). Skipping one and taking two leaves sort3 and
		// sort2.
		JSONArray eps = list(s_baseUrl + "?endpoint=http://sort&sort=module%20desc,id&first=1&max=2");
		assertEquals(2, eps.size());
		assertEquals("sort3", eps.getJSONObject(0).getString("id"));
		assertEquals("sort2", eps.getJSONObject(1).getString("id"));
	}

	@Test
	public void testCount() throws IOException {
		create(s_baseUrl, "count1", "wms", "http://count");
		create(s_baseUrl, "count2", "wfs", "http://count");
		// The count honours the same endpoint filter as listing, so only this test's two points
		// are counted.
		assertEquals("{\"count\":2}", call("GET", s_baseUrl + "/count?endpoint=http://count", null));
	}

	@Test
	public void testUpdate() throws IOException {
		create(s_baseUrl, "update1", "wms", "http://update");
		String url = s_baseUrl + "/enforcementpoint/update1";
		// The update body carries only the fields to change; the test then checks that module and
		// changedBy both took effect.
		assertEquals("{\"status\":\"success\"}", call("PUT", url, "{\"module\":\"wfs\",\"changedBy\":\"bob\"}"));
		JSONObject ep = list(url).getJSONObject(0);
		assertEquals("wfs", ep.getString("module"));
		assertEquals("bob", ep.getString("changedBy"));
	}

	@Test
	public void testDelete() throws IOException {
		create(s_baseUrl, "delete1", "wms", "http://delete");
		String url = s_baseUrl + "/enforcementpoint/delete1";
		assertEquals("{\"status\":\"success\"}", call("DELETE", url, null));
		// A deleted or unknown point answers 200 with an empty array rather than 404.
		assertEquals("[]", call("GET", url, null));
	}

	@Test
	public void testRejectedRequests() throws IOException {
		// Only JSON output is accepted; asking for text/xml through either the Accept header or
		// the format parameter yields 406.
		assertEquals("406", call("GET", s_baseUrl, null, "Accept", "text/xml"));
		assertEquals("406", call("GET", s_baseUrl + "?format=text/xml", null));
		// Unknown subpaths and updates of missing points yield 404.
		assertEquals("404", call("GET", s_baseUrl + "/unknown", null));
		assertEquals("404", call("PUT", s_baseUrl + "/enforcementpoint/unknown", "{}"));
		create(s_baseUrl, "exists1", "wms", "http://exists");
		// Creating an id that already exists is refused with 403, even with different fields.
		assertEquals("403", create(s_baseUrl, "exists1", "wfs", "http://exists"));
		assertEquals("[]", call("GET", s_baseUrl + "/enforcementpoint/unknown", null));
	}

	/**
	 * On /secured the signed-in user replaces the createdBy and changedBy values sent in the
	 * request bodies.
	 */
	@Test
	public void testSignedInUserIsCreatorAndChanger() throws IOException {
		String baseUrl = s_host + "/secured/mgmt/enforcementpoints";
		create(baseUrl, "user1", "wms", "http://user", "Authorization", AUTHORIZATION);
		String url = baseUrl + "/enforcementpoint/user1";
		// The body names bob as changer, but the assertion below expects the authenticated user
		// instead.
		call("PUT", url, "{\"module\":\"wfs\",\"changedBy\":\"bob\"}", "Authorization", AUTHORIZATION);
		JSONObject ep = list(url, "Authorization", AUTHORIZATION).getJSONObject(0);
		assertEquals("alice", ep.getString("createdBy"));
		assertEquals("alice", ep.getString("changedBy"));
	}
}
