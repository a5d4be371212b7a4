// Stand-in for the modelling platform's DescriptionFactory (host program, not published): creates the objects of the description model (viewpoints, diagram descriptions, information sections).
package fr.brarivan.dsl.viewpoint.description;

import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import org.eclipse.emf.ecore.EFactory;

public interface DescriptionFactory extends EFactory {

	DescriptionFactory eINSTANCE = (DescriptionFactory) DescriptionPackage.eINSTANCE.getEFactoryInstance();

	Viewpoint createViewpoint();

	TemplateInformationSection createTemplateInformationSection();

	DiagramDescription createDiagramDescription();
}
