// Stand-in for the modelling platform's InformationSection (host program, not published): a section of the information shown for a diagram element.
package fr.brarivan.dsl.viewpoint.description.audit;

import org.eclipse.emf.ecore.EObject;

public interface InformationSection extends EObject {
}
