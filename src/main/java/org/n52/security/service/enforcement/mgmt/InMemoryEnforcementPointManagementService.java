/*
 * Keeps enforcement points in an insertion-ordered map keyed by id, guarded by this object's lock.
 * Queries copy the matching points into a new list under the lock, then sort and page that copy
 * outside the lock. Callers therefore iterate a fixed membership list, although the point objects
 * themselves are shared with the store. Filtering and sorting read bean properties by name through
 * Commons BeanUtils.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class InMemoryEnforcementPointManagementService implements EnforcementPointManagementService {

	private Map<String, EnforcementPoint> m_enforcementPoints = new LinkedHashMap<String, EnforcementPoint>();

	public synchronized int countEnforcementPoints() {
		return m_enforcementPoints.size();
	}

	/**
	 * Not synchronized itself, because select takes the lock while copying.
	 */
	public int countEnforcementPointsWithProperty(String name, String value) {
		return select(name, value).size();
	}

	public Iterator<EnforcementPoint> getEnforcementPoints(int first, int max, String[] sortProperties, boolean[] ascending) {
		return getEnforcementPointsWithProperty(null, null, first, max, sortProperties, ascending);
	}

	public Iterator<EnforcementPoint> getEnforcementPointsWithProperty(String name, String value, int first, int max, final String[] sortProperties, final boolean[] ascending) {
		List<EnforcementPoint> eps = select(name, value);
		// Compares key by key in sortProperties order, and the first key that differs decides.
		// Null sorts before non-null before its ascending flag is applied, and a false flag
		// negates the result. For example, sorting on module desc then id puts wms before wfs and
		// breaks the tie inside wms by id.
		Collections.sort(eps, new Comparator<EnforcementPoint>() {
			public int compare(EnforcementPoint ep1, EnforcementPoint ep2) {
				for (int i = 0; i < sortProperties.length; i++) {
					// Property values must implement Comparable, or this cast throws
					// ClassCastException.
					Comparable value1 = (Comparable) getProperty(ep1, sortProperties[i]);
					Comparable value2 = (Comparable) getProperty(ep2, sortProperties[i]);
					int result = value1 == null ? (value2 == null ? 0 : -1) : (value2 == null ? 1 : value1.compareTo(value2));
					if (result != 0) {
						return ascending[i] ? result : -result;
					}
				}
				return 0;
			}
		});
		// Clamps first into 0..size and treats a negative max as no limit. With 3 points, first=1
		// and max=2 give from=1 and to=3, and first=5 gives an empty page.
		int from = Math.min(Math.max(first, 0), eps.size());
		int to = max < 0 ? eps.size() : Math.min(from + max, eps.size());
		// The subList view belongs to a local copy, so later saves or deletes do not change what
		// this iterator yields.
		return eps.subList(from, to).iterator();
	}

	public synchronized EnforcementPoint getEnforcementPointById(String id) {
		return m_enforcementPoints.get(id);
	}

	public synchronized boolean existsEnforcementPoint(String id) {
		return m_enforcementPoints.containsKey(id);
	}

	/**
	 * Only builds the object; nothing is stored here.
	 */
	public EnforcementPoint createEnforcementPoint(String id) {
		EnforcementPoint ep = new EnforcementPoint();
		ep.setId(id);
		return ep;
	}

	/**
	 * Keyed by the point's id, so saving an existing id replaces the old point but keeps its
	 * original position in iteration order.
	 */
	public synchronized void saveEnforcementPoint(EnforcementPoint enforcementPoint) {
		m_enforcementPoints.put(enforcementPoint.getId(), enforcementPoint);
	}

	public synchronized void deleteEnforcementPointById(String id) {
		m_enforcementPoints.remove(id);
	}

	private synchronized List<EnforcementPoint> select(String name, String value) {
		List<EnforcementPoint> eps = new ArrayList<EnforcementPoint>();
		for (EnforcementPoint ep : m_enforcementPoints.values()) {
			// A null name selects every point. With a name given, value must be non-null and is
			// matched with equals against the property read by name.
			if (name == null || value.equals(getProperty(ep, name))) {
				eps.add(ep);
			}
		}
		return eps;
	}

	/**
	 * An unknown or unreadable name becomes an IllegalArgumentException, which aborts the whole
	 * filter or sort.
	 */
	private static Object getProperty(EnforcementPoint ep, String name) {
		try {
			return PropertyUtils.getProperty(ep, name);
		} catch (Exception e) {
			throw new IllegalArgumentException("no readable property <" + name + ">", e);
		}
	}
}
