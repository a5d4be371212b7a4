// Stand-in for the modelling platform's DiagramDescription (host program, not published): the description of a kind of diagram.
package fr.brarivan.dsl.viewpoint.description;

import fr.brarivan.dsl.viewpoint.description.audit.InformationSection;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface DiagramDescription extends EObject {

	String getName();

	void setName(String value);

	EList<InformationSection> getInformationSections();
}
