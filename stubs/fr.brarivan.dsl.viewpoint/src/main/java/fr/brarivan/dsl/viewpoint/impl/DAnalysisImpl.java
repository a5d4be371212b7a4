// Stand-in for the modelling platform's DAnalysis implementation (host program, not published): the root of a session file: the semantic models it uses and its views, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DView;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DAnalysisImpl extends ViewpointObjectImpl implements DAnalysis {

	public DAnalysisImpl() {
		super(ViewpointPackage.Literals.DANALYSIS);
	}

	@SuppressWarnings("unchecked")
	public EList<EObject> getModels() {
		return (EList<EObject>) eGet(ViewpointPackage.Literals.DANALYSIS__MODELS);
	}

	@SuppressWarnings("unchecked")
	public EList<DView> getOwnedViews() {
		return (EList<DView>) eGet(ViewpointPackage.Literals.DANALYSIS__OWNED_VIEWS);
	}
}
