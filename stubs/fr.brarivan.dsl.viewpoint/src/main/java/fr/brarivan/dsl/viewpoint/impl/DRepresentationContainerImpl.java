// Stand-in for the modelling platform's DRepresentationContainer implementation (host program, not published): the container of the representations of one viewpoint, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.common.util.EList;

public class DRepresentationContainerImpl extends ViewpointObjectImpl implements DRepresentationContainer {

	public DRepresentationContainerImpl() {
		super(ViewpointPackage.Literals.DREPRESENTATION_CONTAINER);
	}

	@SuppressWarnings("unchecked")
	public EList<DRepresentation> getOwnedRepresentations() {
		return (EList<DRepresentation>) eGet(ViewpointPackage.Literals.DVIEW__OWNED_REPRESENTATIONS);
	}
}
