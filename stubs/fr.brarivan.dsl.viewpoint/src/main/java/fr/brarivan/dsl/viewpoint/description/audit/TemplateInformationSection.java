// Stand-in for the modelling platform's TemplateInformationSection (host program, not published): an information section computed by a template file (its path).
package fr.brarivan.dsl.viewpoint.description.audit;

public interface TemplateInformationSection extends InformationSection {

	String getTemplatePath();

	void setTemplatePath(String value);
}
