// Stand-in for the modelling platform's AnnotationEntry implementation (host program, not published): custom data kept in a representation under a key (its source), its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import org.eclipse.emf.ecore.EObject;

public class AnnotationEntryImpl extends ViewpointObjectImpl implements AnnotationEntry {

	public AnnotationEntryImpl() {
		super(ViewpointPackage.Literals.ANNOTATION_ENTRY);
	}

	public String getSource() {
		return (String) eGet(ViewpointPackage.Literals.ANNOTATION_ENTRY__SOURCE);
	}

	public void setSource(String value) {
		eSet(ViewpointPackage.Literals.ANNOTATION_ENTRY__SOURCE, value);
	}

	public EObject getData() {
		return (EObject) eGet(ViewpointPackage.Literals.ANNOTATION_ENTRY__DATA);
	}

	public void setData(EObject value) {
		eSet(ViewpointPackage.Literals.ANNOTATION_ENTRY__DATA, value);
	}
}
