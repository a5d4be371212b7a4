// Stand-in for the modelling platform's DescriptionFactory implementation (host program, not published): creates the objects of the description model (viewpoints, diagram descriptions, information sections).
package fr.brarivan.dsl.viewpoint.description.impl;

import fr.brarivan.dsl.viewpoint.description.DescriptionFactory;
import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class DescriptionFactoryImpl extends EFactoryImpl implements DescriptionFactory {

	@Override
	public EObject create(EClass eClass) {
		if (eClass == DescriptionPackage.Literals.VIEWPOINT) {
			return createViewpoint();
		}
		if (eClass == DescriptionPackage.Literals.TEMPLATE_INFORMATION_SECTION) {
			return createTemplateInformationSection();
		}
		if (eClass == DescriptionPackage.Literals.DIAGRAM_DESCRIPTION) {
			return createDiagramDescription();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Viewpoint createViewpoint() {
		return new ViewpointImpl();
	}

	public TemplateInformationSection createTemplateInformationSection() {
		return new TemplateInformationSectionImpl();
	}

	public DiagramDescription createDiagramDescription() {
		return new DiagramDescriptionImpl();
	}
}
