// Stand-in for the modelling platform's DescriptionPackage (host program, not published): the EMF package of the description model (viewpoints, diagram descriptions, information sections), built in Java.
package fr.brarivan.dsl.viewpoint.description;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import fr.brarivan.dsl.viewpoint.description.impl.DescriptionPackageImpl;

public interface DescriptionPackage extends EPackage {

	String eNAME = "description"; //$NON-NLS-1$

	String eNS_URI = "http://www.brarivan.fr/dsl/viewpoint/description/1.0"; //$NON-NLS-1$

	String eNS_PREFIX = "description"; //$NON-NLS-1$

	DescriptionPackage eINSTANCE = DescriptionPackageImpl.init();

	EClass getViewpoint();

	EAttribute getViewpoint_Name();

	EClass getInformationSection();

	EClass getTemplateInformationSection();

	EAttribute getTemplateInformationSection_TemplatePath();

	EClass getDiagramDescription();

	EAttribute getDiagramDescription_Name();

	EReference getDiagramDescription_InformationSections();

	DescriptionFactory getFactory();

	/** The classes and features of the package. */
	interface Literals {

		EClass VIEWPOINT = eINSTANCE.getViewpoint();

		EAttribute VIEWPOINT__NAME = eINSTANCE.getViewpoint_Name();

		EClass INFORMATION_SECTION = eINSTANCE.getInformationSection();

		EClass TEMPLATE_INFORMATION_SECTION = eINSTANCE.getTemplateInformationSection();

		EAttribute TEMPLATE_INFORMATION_SECTION__TEMPLATE_PATH = eINSTANCE.getTemplateInformationSection_TemplatePath();

		EClass DIAGRAM_DESCRIPTION = eINSTANCE.getDiagramDescription();

		EAttribute DIAGRAM_DESCRIPTION__NAME = eINSTANCE.getDiagramDescription_Name();

		EReference DIAGRAM_DESCRIPTION__INFORMATION_SECTIONS = eINSTANCE.getDiagramDescription_InformationSections();
	}
}
