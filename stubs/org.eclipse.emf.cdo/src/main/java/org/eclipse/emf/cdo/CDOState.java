// Stand-in for CDO's CDOState (not served on Maven Central): where an object stands towards its view and repository.
package org.eclipse.emf.cdo;

public enum CDOState {
	TRANSIENT, PREPARED, NEW, CLEAN, DIRTY, CONFLICT, PROXY, INVALID, INVALID_CONFLICT
}
