// Stand-in for the modelling platform's DescriptionPackage implementation (host program, not published): the EMF package of the description model (viewpoints, diagram descriptions, information sections), its classes and features built in Java.
package fr.brarivan.dsl.viewpoint.description.impl;

import fr.brarivan.dsl.viewpoint.description.DescriptionFactory;
import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import fr.brarivan.dsl.viewpoint.description.DiagramDescription;
import fr.brarivan.dsl.viewpoint.description.Viewpoint;
import fr.brarivan.dsl.viewpoint.description.audit.InformationSection;
import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import fr.brarivan.dsl.viewpoint.impl.ViewpointPackageSupport;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DescriptionPackageImpl extends EPackageImpl implements DescriptionPackage {

	private EClass viewpointEClass;

	private EAttribute viewpoint_Name;

	private EClass informationSectionEClass;

	private EClass templateInformationSectionEClass;

	private EAttribute templateInformationSection_TemplatePath;

	private EClass diagramDescriptionEClass;

	private EAttribute diagramDescription_Name;

	private EReference diagramDescription_InformationSections;

	private DescriptionPackageImpl() {
		super(eNS_URI, new DescriptionFactoryImpl());
	}

	/** Builds the package once and registers it under its namespace URI. */
	public static DescriptionPackage init() {
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof DescriptionPackageImpl) {
			return (DescriptionPackage) registered;
		}
		DescriptionPackageImpl thePackage = new DescriptionPackageImpl();
		thePackage.setName(eNAME);
		thePackage.setNsPrefix(eNS_PREFIX);
		thePackage.setNsURI(eNS_URI);
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		thePackage.createContents();
		thePackage.freeze();
		return thePackage;
	}

	private void createContents() {
		ViewpointPackageSupport support = new ViewpointPackageSupport(this);
		viewpointEClass = support.createClass("Viewpoint", Viewpoint.class, false);
		informationSectionEClass = support.createClass("InformationSection", InformationSection.class, true);
		templateInformationSectionEClass = support.createClass("TemplateInformationSection", TemplateInformationSection.class, false);
		diagramDescriptionEClass = support.createClass("DiagramDescription", DiagramDescription.class, false);
		templateInformationSectionEClass.getESuperTypes().add(informationSectionEClass);
		viewpoint_Name = support.createAttribute(viewpointEClass, "name");
		templateInformationSection_TemplatePath = support.createAttribute(templateInformationSectionEClass, "templatePath");
		diagramDescription_Name = support.createAttribute(diagramDescriptionEClass, "name");
		diagramDescription_InformationSections = support.createReference(diagramDescriptionEClass, "informationSections", informationSectionEClass, true, true);
	}

	public DescriptionFactory getFactory() {
		return (DescriptionFactory) getEFactoryInstance();
	}

	public EClass getViewpoint() {
		return viewpointEClass;
	}

	public EAttribute getViewpoint_Name() {
		return viewpoint_Name;
	}

	public EClass getInformationSection() {
		return informationSectionEClass;
	}

	public EClass getTemplateInformationSection() {
		return templateInformationSectionEClass;
	}

	public EAttribute getTemplateInformationSection_TemplatePath() {
		return templateInformationSection_TemplatePath;
	}

	public EClass getDiagramDescription() {
		return diagramDescriptionEClass;
	}

	public EAttribute getDiagramDescription_Name() {
		return diagramDescription_Name;
	}

	public EReference getDiagramDescription_InformationSections() {
		return diagramDescription_InformationSections;
	}
}
