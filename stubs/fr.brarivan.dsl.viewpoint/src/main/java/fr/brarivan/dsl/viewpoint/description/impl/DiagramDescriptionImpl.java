// Stand-in for the modelling platform's DiagramDescription implementation (host program, not published): the description of a kind of diagram, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.description.impl;

import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import fr.brarivan.dsl.viewpoint.description.audit.InformationSection;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;
import org.eclipse.emf.common.util.EList;

public class DiagramDescriptionImpl extends ViewpointObjectImpl implements DiagramDescription {

	public DiagramDescriptionImpl() {
		super(DescriptionPackage.Literals.DIAGRAM_DESCRIPTION);
	}

	public String getName() {
		return (String) eGet(DescriptionPackage.Literals.DIAGRAM_DESCRIPTION__NAME);
	}

	public void setName(String value) {
		eSet(DescriptionPackage.Literals.DIAGRAM_DESCRIPTION__NAME, value);
	}

	@SuppressWarnings("unchecked")
	public EList<InformationSection> getInformationSections() {
		return (EList<InformationSection>) eGet(DescriptionPackage.Literals.DIAGRAM_DESCRIPTION__INFORMATION_SECTIONS);
	}
}
