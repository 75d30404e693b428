/*
 * Serves a REST-style JSON interface for listing, counting, reading, creating, updating and
 * deleting enforcement points held by an EnforcementPointManagementService. init finds that
 * service and builds the list of path commands, which all share it; the two reading commands also
 * share the servlet's URL resolver instance. Each request goes through service, which normalizes
 * parameters, content type, encoding and path, and rejects any response type but JSON. It then
 * fills in the resolver's base URL from the request when none is configured, and hands the request
 * to the first command whose canProcess accepts it. A JSON body goes to the command's JSON-taking
 * process overload, any other request to the body-less one, and an overload a command leaves
 * unoverridden answers 406.
 */
package org.n52.security.service.enforcement.mgmt;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;

import org.n52.security.authentication.AuthenticationContext;
import org.n52.security.authentication.AuthenticationContextUtil;
import org.n52.security.common.subject.UsernameIDPrincipal;
import org.n52.security.common.util.ServletUtils;
import org.n52.security.common.util.StringUtils;
import org.n52.security.service.config.SecurityConfig;
import org.n52.security.service.config.ServiceConfig;
import org.n52.security.service.config.support.AbstractSecurityServiceServlet;

public class EnforcementPointManagementRestServlet extends AbstractSecurityServiceServlet {

	private static final long serialVersionUID = 5573151905410988640L;
	/**
	 * Used both as the only accepted response type and as the prefix that marks a request body as
	 * JSON.
	 */
	private static final String MIMETYPE_JSON = "text/json";
	private static final String MIMETYPE_JSON_UTF8 = "text/json;charset=utf-8";
	private static final String MIMETYPE_XML = "text/xml";
	/**
	 * Filled in init and scanned in list order by service, so the first command whose canProcess
	 * returns true handles the request.
	 */
	private List<PathCommand> m_pathCommands = new ArrayList<PathCommand>();
	/**
	 * One resolver instance shared across requests; the commands keep the reference passed to them
	 * in init, so a base URL set later on it is also seen by the commands.
	 */
	private WSSUrlResolver m_urlResolver;

	protected void init(ServletConfig servletConfig,
							  ServiceConfig serviceConfig,
							  SecurityConfig secConfig) {
		//configure the url resolver
		setUrlResolver((WSSUrlResolver) secConfig.getPreConfiguredInstance("urlResolver"));
		//determine the enforcementpoint service
		EnforcementPointManagementService managementService = null;
		// The service instance itself takes precedence; the "enforcementPointManagementService"
		// property is only consulted when the instance is not a management service.
		if (serviceConfig.getInstance() instanceof EnforcementPointManagementService) {
			managementService = (EnforcementPointManagementService) serviceConfig.getInstance();
		}
		if (managementService == null) {
			managementService = (EnforcementPointManagementService) serviceConfig.getProperties().get("enforcementPointManagementService");
		}
		if (managementService == null) {
			throw new IllegalStateException(new StringBuilder("please configure a <")
					.append(EnforcementPointManagementService.class.getName())
					.append("> at service <").append(getServiceName()).append(">").toString());
		}
		//create all commands & add them to the list
		m_pathCommands.clear();
		// The list is cleared first so a repeated init does not register each command twice; the
		// GET paths do not overlap, so lookup order between them does not change which command
		// matches.
		m_pathCommands.add(new GetEnforcementPointsCommand(managementService,getUrlResolver()));
		m_pathCommands.add(new GetEnforcementPointCountCommand(managementService));
		m_pathCommands.add(new GetEnforcementPointCommand(managementService,getUrlResolver()));
		m_pathCommands.add(new UpdateEnforcementPointCommand(managementService));
		m_pathCommands.add(new DeleteEnforcementPointCommand(managementService));
		m_pathCommands.add(new CreateEnforcementPointCommand(managementService));
	}

	/**
	 * Dispatches one request: derive lowercase parameters, body encoding, content type, response
	 * type and path, then find a matching command and call the process overload that fits the
	 * body.
	 */
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		Map parameters = getParameterMap(req);
		String encoding = getEncoding(req);
		String contentType = getContentType(req);
		String acceptMimeType = getAcceptMimeType(req, parameters);
		// getAcceptMimeType only returns JSON or XML, so this rejects exactly the requests that
		// ask for text/xml via the format parameter or the Accept header.
		if (!MIMETYPE_JSON.equals(acceptMimeType)) {
			//only JSON is supported at the moment
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "only text/json are accepted");
			return;
		}
		String path = getPath(req);
		// The servlet URL is passed to the commands so that the resource URLs they write point
		// back at this servlet.
		String baseURL = ServletUtils.getServletUrlString(req);
		//configure fallback url resolver
		checkCreateFallbackResolver(baseURL);
		//try to locate commands
		PathCommand command = null;
		for (Iterator<PathCommand> iterator = m_pathCommands.iterator(); iterator.hasNext();) {
			PathCommand currCmd = iterator.next();
			if (currCmd.canProcess(req.getMethod(), path, contentType, parameters)) {
				command = currCmd;
				break;
			}
		}
		// No command matched method and path, for example a PATCH, or a GET on
		// /enforcementpoints/other.
		if (command == null) {
			//no command for that path
			resp.sendError(HttpServletResponse.SC_NOT_FOUND, "resource not found");
			return;
		}
		InputStream input = req.getInputStream();
		// Only a content type starting with text/json selects the JSON overload, so a PUT or POST
		// with another content type reaches the base body-less process and gets 406, and a GET
		// sent with text/json likewise gets 406 from the base JSON overload.
		if (contentType.startsWith(MIMETYPE_JSON) && input != null) {
			//parse the json
			String inputString = StringUtils.getStreamAsString(input, encoding);
			JSON jsonInput = JSONSerializer.toJSON(inputString);
			command.process(req.getMethod(), path, parameters, acceptMimeType, baseURL, resp, jsonInput);
		} else {
			command.process(req.getMethod(), path, parameters, acceptMimeType, baseURL, resp);
		}
	}

	/**
	 * A request without a content type is treated as form-encoded, so body-less GETs take the
	 * non-JSON process path.
	 */
	private String getContentType(HttpServletRequest req) {
		String contentType = req.getContentType();
		if (contentType == null) {
			contentType = "application/x-www-form-urlencoded";
		}
		return contentType;
	}

	/**
	 * Defaults to UTF-8 when the request names no charset; only used to decode a JSON body.
	 */
	private String getEncoding(HttpServletRequest req) {
		String encoding = req.getCharacterEncoding();
		if (encoding == null) {
			encoding = "UTF-8";
		}
		return encoding;
	}

	/**
	 * Builds a map of lowercased parameter names to the first value only, so "Format=x" is read as
	 * "format" and a repeated "max=1&max=2" yields "1".
	 */
	private Map getParameterMap(HttpServletRequest req) {
		Map orgMap = req.getParameterMap();
		Map smallCapsMap = new HashMap();
		for (Iterator iterator = orgMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry param = (Map.Entry) iterator.next();
			smallCapsMap.put(((String) param.getKey()).toLowerCase(), ((String[]) param.getValue())[0]);
			}
		return smallCapsMap;
	}

	/**
	 * A request to the servlet root has no path info; "/" keeps later string comparisons null-free
	 * and matches no command.
	 */
	private String getPath(HttpServletRequest req) {
		String pathInfo = req.getPathInfo();
		if (pathInfo == null) {
			pathInfo = "/";
		}
		return pathInfo;
	}

	/**
	 * XML wins if either the format parameter or the Accept header contains text/xml; everything
	 * else, including a missing header or application/json, falls back to JSON.
	 */
	private String getAcceptMimeType(HttpServletRequest req, Map params) {
		String format = (String) params.get("format");
		String acceptHeader = req.getHeader("accept");
		if ((format != null 
				&& format.contains(MIMETYPE_XML)
			)
			||
			(acceptHeader != null 
				&& acceptHeader.contains(MIMETYPE_XML)
			)) {
			return MIMETYPE_XML;
		}
		return MIMETYPE_JSON;
	}
	
	public void setUrlResolver(WSSUrlResolver urlResolver) {
		m_urlResolver = urlResolver;
	}
	
	private WSSUrlResolver getUrlResolver() {
		return m_urlResolver;
	}
	
	private WSSUrlResolver checkCreateFallbackResolver(String baseURLString) {
		if (m_urlResolver.isBaseUrlSet()) {
			//url resolver is configured ok
			return m_urlResolver;
		}
		//need to configure it
		URL baseUrl;
		try {
			baseUrl = new URL(baseURLString);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(baseURLString);
		}
		String baseUrlPath = baseUrl.getPath();
		int contextPathEnd = baseUrlPath.indexOf('/',1);
		String contextPath = contextPathEnd < 0 ? "" : baseUrlPath.substring(0,contextPathEnd);
		URL contextPathUrl;
		try {
			contextPathUrl = new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), contextPath);
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		//set the base WSS url
		m_urlResolver.setWssBaseUrl(contextPathUrl.toExternalForm());
		return m_urlResolver;
	}
	
	/**
	 * Base for the route handlers: canProcess decides by method and path, and each subclass
	 * overrides just the process overload matching whether it expects a JSON body; the other
	 * overload answers 406.
	 */
	private static abstract class PathCommand {
		
		private EnforcementPointManagementService m_managementService;

		public PathCommand(EnforcementPointManagementService managementService) {
			m_managementService = managementService;
		}
		public abstract boolean canProcess(String method, String path, String contentType, Map parameters);
		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp) throws IOException {
			writeNotAcceptedError(resp);
		}
		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp, JSON jsonInput) throws IOException {
			writeNotAcceptedError(resp);
		}
		protected void writeNotAcceptedError(HttpServletResponse resp) throws IOException {
			resp.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "not accepted");
		}
		/**
		 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		 * so a missing parameter also yields defValue.
		 */
		protected int parseInt(String inparam, int defValue) {
			try {
				return Integer.parseInt(inparam);
			} catch (NumberFormatException e) {
				return defValue;
			}
		}
		/**
		 * Returns the capture groups of a full match in order, or an empty array when the path
		 * does not match as a whole. With the id pattern used below,
		 * "/enforcementpoints/enforcementpoint/ep1/extra" yields ["ep1"], since the group stops at
		 * the first slash.
		 */
		protected String[] getGroups(String regex, String path) {
			Matcher matcher = Pattern.compile(regex).matcher(path);
			if (matcher.matches()) {
				String[] resultgroups = new String[matcher.groupCount()];
				for (int i=1; i<=matcher.groupCount(); i++) {
					resultgroups[i-1] = matcher.group(i);
				}
				return resultgroups;
			} else {
				return new String[0];
			}
		}
		/**
		 * Copies the editable fields from the parsed input onto the stored point; the id is not
		 * copied, so the stored point keeps its own. Creation fields are only touched when
		 * isCreation is true, so an update never changes createdAt or createdBy.
		 */
		protected void mergeEnforcementPoints(EnforcementPoint originalEp, EnforcementPoint updateEp, boolean isCreation) {
			originalEp.setActivated(updateEp.isActivated());
			originalEp.setAuthenticationSchemes(updateEp.getAuthenticationSchemes());
			AuthenticationContext ctx = AuthenticationContextUtil.getCurrentAuthenticationContext();
			if (isCreation) {
				originalEp.setCreatedAt(new Date());
				if (ctx != null && ctx.isAuthenticated()) {
					// An authenticated caller's first UsernameIDPrincipal overrides any createdBy
					// sent in the input; unauthenticated requests keep the input value.
					originalEp.setCreatedBy(ctx.getSubject().getPrincipals(UsernameIDPrincipal.class).iterator().next().getName());
				} else {
					originalEp.setCreatedBy(updateEp.getCreatedBy());
				}
			}
			// changedAt is always reset to now and changedBy follows the same caller-over-input
			// rule as createdBy.
			originalEp.setChangedAt(new Date());
			if (ctx != null && ctx.isAuthenticated()) {
				originalEp.setChangedBy(ctx.getSubject().getPrincipals(UsernameIDPrincipal.class).iterator().next().getName());
			} else {
				originalEp.setChangedBy(updateEp.getChangedBy());
			}
			originalEp.setDescription(updateEp.getDescription());
			originalEp.setEndpoint(updateEp.getEndpoint());
			originalEp.setEndpointPolicyId(updateEp.getEndpointPolicyId());
			originalEp.setModule(updateEp.getModule());
			originalEp.setProperties(updateEp.getProperties());
		}
		protected EnforcementPointManagementService getManagementService() {
			return m_managementService;
		}
	}

	private static class GetEnforcementPointCountCommand extends PathCommand {

		public GetEnforcementPointCountCommand(EnforcementPointManagementService managementService) {
			super(managementService);
		}

		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("GET".equals(method)
				&& "/enforcementpoints/count".equals(path)) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp) throws IOException {
			String endpoint = (String) parameters.get("endpoint");
			int count;
			// An empty or missing endpoint parameter counts all points; otherwise only those whose
			// "endpoint" property equals the value.
			if (endpoint == null || endpoint.length() == 0) {
				count = getManagementService().countEnforcementPoints();
			} else {
				count = getManagementService().countEnforcementPointsWithProperty("endpoint", endpoint);				
			}
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("count", count);
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}
		
	}

	/**
	 * Lists points as summary objects, optionally filtered by endpoint, paged by first and max,
	 * and sorted by the sort parameter.
	 */
	private static class GetEnforcementPointsCommand extends PathCommand {

		private WSSUrlResolver m_wssUrlResolver;
		
		public GetEnforcementPointsCommand(EnforcementPointManagementService managementService, WSSUrlResolver wssUrlResolver) {
			super(managementService);
			m_wssUrlResolver = wssUrlResolver;
		}

		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("GET".equals(method)
					&& "/enforcementpoints".equals(path)) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp) throws IOException {
			Iterator<EnforcementPoint> eps;
			String endpoint = (String) parameters.get("endpoint");
			// Absent or non-numeric first and max are passed on as -1.
			int first = parseInt((String) parameters.get("first"), -1);
			int max = parseInt((String) parameters.get("max"), -1);
			String sort = (String) parameters.get("sort");
			String[] sortprops = null;
			boolean[] order = null;
			if (sort != null && sort.length() > 0) {
				// Each comma-separated part is a property optionally followed by a direction:
				// "module asc,createdAt desc" gives sortprops [module, createdAt] and order [true,
				// false]; a bare "module" sorts ascending.
				String[] sortparts = sort.split(",");
				sortprops = new String[sortparts.length];
				order = new boolean[sortparts.length];
				for (int i=0; i<sortparts.length; i++) {
					String[] sortpart = sortparts[i].split(" "); 
					sortprops[i] = sortpart[0];
					//ascending unless a direction other than "asc" is given
					order[i] = (sortpart.length < 2) || "asc".equals(sortpart[1]);
				}
			}
			// With no sort parameter, empty arrays are passed rather than null.
			sortprops = sortprops == null ? new String[0] : sortprops;
			order = order == null ? new boolean[0] : order;
			if (endpoint == null || endpoint.length() == 0) {
				eps = getManagementService().getEnforcementPoints(first, max, sortprops, order);
			} else {
				eps = getManagementService().getEnforcementPointsWithProperty("endpoint", endpoint, first, max, sortprops, order);				
			}
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONArray response = new JSONArray();
				while (eps.hasNext()) {
					EnforcementPoint ep = eps.next();
					JSONObject jsonEp = new JSONObject();
					// The url field is the same address GetEnforcementPointCommand and the update
					// and delete commands answer on.
					jsonEp.element("url", baseURL + "/enforcementpoints/enforcementpoint/" + ep.getId());
					jsonEp.element("id", ep.getId());
					jsonEp.element("module", ep.getModule());
					jsonEp.element("endpoint", ep.getEndpoint());
					jsonEp.element("createdBy", ep.getCreatedBy());
					jsonEp.element("authenticationSchemes", ep.getAuthenticationSchemes());
					Map<String,String> authnSchemeToUrl = m_wssUrlResolver.buildSchemeUrls(ep);
					jsonEp.element("authenticationSchemeUrls",authnSchemeToUrl);
					response.element(jsonEp);
				}
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}

	}
	
	/**
	 * Reads one point by the id in the path and returns a JSON array with zero or one full
	 * serialized point, so an unknown id yields an empty array rather than 404.
	 */
	private static class GetEnforcementPointCommand extends PathCommand {

		private WSSUrlResolver m_wssUrlResolver;
		
		public GetEnforcementPointCommand(EnforcementPointManagementService managementService, WSSUrlResolver wssUrlResolver) {
			super(managementService);
			m_wssUrlResolver = wssUrlResolver;
		}
		
		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("GET".equals(method)
					&& path.startsWith("/enforcementpoints/enforcementpoint/")) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp) throws IOException {
			// The group captures everything after the prefix up to the next slash; a path ending
			// right after the prefix matches with an empty id.
			String[] ids = getGroups("/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*", path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];
			EnforcementPoint ep = getManagementService().getEnforcementPointById(id);
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONArray response = new JSONArray();
				if (ep != null) {
					//do not write more than one
					JSONObject jsonEp = (JSONObject) JSONSerializer.toJSON(ep);
					Map<String,String> authnSchemeToUrl = m_wssUrlResolver.buildSchemeUrls(ep);
					jsonEp.element("authenticationSchemeUrls",authnSchemeToUrl);
					response.element(jsonEp);
				}
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}

	}

	/**
	 * Deletes the point named in the path and reports success once the service call returns;
	 * exceptions from the service propagate.
	 */
	private static class DeleteEnforcementPointCommand extends PathCommand {

		public DeleteEnforcementPointCommand(EnforcementPointManagementService managementService) {
			super(managementService);
		}

		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("DELETE".equals(method) 
					&& path.startsWith("/enforcementpoints/enforcementpoint/")) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp) throws IOException {
			String[] ids = getGroups("/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*", path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];
			getManagementService().deleteEnforcementPointById(id);
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}
	}

	/**
	 * Replaces the editable fields of an existing point with those from the JSON body; the id
	 * comes from the path, not the body.
	 */
	private static class UpdateEnforcementPointCommand extends PathCommand {
		
		public UpdateEnforcementPointCommand(EnforcementPointManagementService managementService) {
			super(managementService);
		}
		
		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("PUT".equals(method) 
					&& path.startsWith("/enforcementpoints/enforcementpoint/")) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp, JSON jsonInput) throws IOException {
			String[] ids = getGroups("/enforcementpoints/enforcementpoint/((?:[\\w]|[^/])*).*", path);
			if (ids.length == 0) {
				writeNotAcceptedError(resp);
				return;
			}
			String id = ids[0];
			EnforcementPoint ep = getManagementService().getEnforcementPointById(id);
			// Checked before parsing the body, so an unknown id gets 404 regardless of the input.
			if (ep == null) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND, "endpoint "+id+" not found");
				return;
			}
			//new EnforcementPoint updated with content of json input
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setRootClass(EnforcementPoint.class);
			// Builds a fresh EnforcementPoint bean from the JSON; fields absent from the input
			// stay at the bean's defaults and are then copied over by the merge.
			EnforcementPoint epInput = (EnforcementPoint) JSONSerializer.toJava(jsonInput, jsonConfig);
			mergeEnforcementPoints(ep, epInput, false);
			getManagementService().saveEnforcementPoint(ep);
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}
	}
	

	/**
	 * Creates a point from a JSON object posted to /enforcementpoints; the body must be an object
	 * because it is cast to JSONObject below.
	 */
	private static class CreateEnforcementPointCommand extends PathCommand {
		public CreateEnforcementPointCommand(EnforcementPointManagementService managementService) {
			super(managementService);
		}

		public boolean canProcess(String method, String path, String contentType, Map parameters) {
			if ("POST".equals(method) 
					&& path.equals("/enforcementpoints")) {
				return true;
			}
			return false;
		}

		public void process(String method, String path, Map parameters, String acceptMimeType, String baseURL, HttpServletResponse resp, JSON jsonInput) throws IOException {
			//input to bean
			JsonConfig jsonConfig = new JsonConfig();
			jsonConfig.setRootClass(EnforcementPoint.class);
			// The id is taken from the parsed body and decides whether the point already exists.
			EnforcementPoint newEp = (EnforcementPoint) JSONSerializer.toJava(jsonInput, jsonConfig);
			//check if EP allready exists
			if (getManagementService().existsEnforcementPoint(newEp.getId())) {
				//POST on an existing enforcement point is answered with FORBIDDEN
				resp.sendError(HttpServletResponse.SC_FORBIDDEN, 
						"use PUT " +
						"/enforcementpoints/enforcementpoint/{id} " +
						"to change allready existing enforcement points");
				return;
			}
			//create it
			EnforcementPoint ep = getManagementService().createEnforcementPoint(newEp.getId());
			//apply redirectionAuthenticationScheme from the json input
			JSONObject jsonInputAsObject = (JSONObject) jsonInput;
			// The redirectionAuthenticationScheme value is read from the raw JSON and added as a
			// property before the merge copies the input properties onto the new point.
			newEp.addProperty("redirectionAuthenticationScheme", 
							  jsonInputAsObject.getString("redirectionAuthenticationScheme"));
			mergeEnforcementPoints(ep,newEp,true);
			getManagementService().saveEnforcementPoint(ep);
			//create response
			if (MIMETYPE_JSON.equals(acceptMimeType)) {
				JSONObject response = new JSONObject();
				response.element("status", "success");
				// Returns the address of the new point so the client can GET, PUT or DELETE it
				// there.
				response.element("url", baseURL + "/enforcementpoints/enforcementpoint/" + newEp.getId());
				resp.setContentType(MIMETYPE_JSON_UTF8);
				resp.getWriter().write(response.toString());
			} else {
				writeNotAcceptedError(resp);
				return;
			}
		}
		
	}

}
