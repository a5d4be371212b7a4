// Stand-in for the modelling platform's TemplateInformationSection implementation (host program, not published): an information section computed by a template file (its path), its features kept reflectively.
package fr.brarivan.dsl.viewpoint.description.impl;

import fr.brarivan.dsl.viewpoint.description.DescriptionPackage;
import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;

public class TemplateInformationSectionImpl extends ViewpointObjectImpl implements TemplateInformationSection {

	public TemplateInformationSectionImpl() {
		super(DescriptionPackage.Literals.TEMPLATE_INFORMATION_SECTION);
	}

	public String getTemplatePath() {
		return (String) eGet(DescriptionPackage.Literals.TEMPLATE_INFORMATION_SECTION__TEMPLATE_PATH);
	}

	public void setTemplatePath(String value) {
		eSet(DescriptionPackage.Literals.TEMPLATE_INFORMATION_SECTION__TEMPLATE_PATH, value);
	}
}
