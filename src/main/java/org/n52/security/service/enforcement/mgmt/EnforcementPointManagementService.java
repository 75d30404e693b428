/*
 * Contract for storing, looking up, counting and deleting enforcement points by id. It also lists
 * points page by page, sorted on several keys and optionally filtered by one property value.
 * Creating a point and storing it are separate calls.
 */
package org.n52.security.service.enforcement.mgmt;

import java.util.Iterator;

public interface EnforcementPointManagementService {

	int countEnforcementPoints();

	int countEnforcementPointsWithProperty(String name, String value);

	/**
	 * In the in-memory implementation, sortProperties and ascending are parallel arrays, first is
	 * a zero-based offset and a negative max means no limit.
	 */
	Iterator<EnforcementPoint> getEnforcementPoints(int first, int max, String[] sortProperties, boolean[] ascending);

	Iterator<EnforcementPoint> getEnforcementPointsWithProperty(String name, String value, int first, int max, String[] sortProperties, boolean[] ascending);

	EnforcementPoint getEnforcementPointById(String id);

	boolean existsEnforcementPoint(String id);

	/**
	 * In the in-memory implementation, the returned point is not stored until saveEnforcementPoint
	 * is called with it.
	 */
	EnforcementPoint createEnforcementPoint(String id);

	void saveEnforcementPoint(EnforcementPoint enforcementPoint);

	void deleteEnforcementPointById(String id);
}
