// Stand-in for the modelling platform's IAuthorityListener (host program, not published): told by a
// permission authority when model elements get locked or released.
package fr.brarivan.mda.ecore.extender.business.api.permission;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

public interface IAuthorityListener {

	void notifyIsLocked(EObject instance);

	void notifyIsLocked(Collection<EObject> instances);

	void notifyIsReleased(EObject instance);

	void notifyIsReleased(Collection<EObject> instances);
}
