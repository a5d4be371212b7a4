// Stand-in for the modelling platform's DDiagram implementation (host program, not published): a diagram, described by a diagram description, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DDiagramImpl extends ViewpointObjectImpl implements DDiagram {

	public DDiagramImpl() {
		super(ViewpointPackage.Literals.DDIAGRAM);
	}

	public String getName() {
		return (String) eGet(ViewpointPackage.Literals.DREPRESENTATION__NAME);
	}

	public void setName(String value) {
		eSet(ViewpointPackage.Literals.DREPRESENTATION__NAME, value);
	}

	@SuppressWarnings("unchecked")
	public EList<AnnotationEntry> getOwnedAnnotationEntries() {
		return (EList<AnnotationEntry>) eGet(ViewpointPackage.Literals.DREPRESENTATION__OWNED_ANNOTATION_ENTRIES);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public DiagramDescription getDescription() {
		return (DiagramDescription) eGet(ViewpointPackage.Literals.DDIAGRAM__DESCRIPTION);
	}

	public void setDescription(DiagramDescription value) {
		eSet(ViewpointPackage.Literals.DDIAGRAM__DESCRIPTION, value);
	}

	@SuppressWarnings("unchecked")
	public EList<DDiagramElement> getOwnedDiagramElements() {
		return (EList<DDiagramElement>) eGet(ViewpointPackage.Literals.DDIAGRAM__OWNED_DIAGRAM_ELEMENTS);
	}
}
