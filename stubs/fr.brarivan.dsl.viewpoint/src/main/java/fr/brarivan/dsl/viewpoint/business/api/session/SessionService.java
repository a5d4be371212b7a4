// Stand-in for the modelling platform's session services (host program, not published): custom data
// kept in the representations under a key.
package fr.brarivan.dsl.viewpoint.business.api.session;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface SessionService {

	/** The data kept under the key for the element (a representation); empty when none. */
	Collection<EObject> getCustomData(String key, EObject associatedInstance);

	/** Keeps the data (contained from now on) under the key for the element (a representation). */
	void putCustomData(String key, EObject associatedInstance, EObject data);
}
