package fr.brarivan.dsl.viewpoint.collab.api.lock;

import java.util.Set;

import org.eclipse.emf.cdo.CDOObject;

/**
 * Keeps the objects detached (deleted) in a transaction since the last savepoint, so that their
 * locks can be released if the change is rolled back.
 */
public interface DetachedObjectLocker {

	/**
	 * The live set of detached objects; callers clear it once handled.
	 * 
	 * @return the detached objects
	 */
	Set<CDOObject> getDetachedCDOObjects();

	/**
	 * Stops watching the transaction.
	 */
	void dispose();
}
