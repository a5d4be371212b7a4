// Stand-in for the modelling platform's DTable implementation (host program, not published): a table, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.AnnotationEntry;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTable;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DTableImpl extends ViewpointObjectImpl implements DTable {

	public DTableImpl() {
		super(TablePackage.Literals.DTABLE);
	}

	public String getName() {
		return (String) eGet(ViewpointPackage.Literals.DREPRESENTATION__NAME);
	}

	public void setName(String value) {
		eSet(ViewpointPackage.Literals.DREPRESENTATION__NAME, value);
	}

	@SuppressWarnings("unchecked")
	public EList<AnnotationEntry> getOwnedAnnotationEntries() {
		return (EList<AnnotationEntry>) eGet(ViewpointPackage.Literals.DREPRESENTATION__OWNED_ANNOTATION_ENTRIES);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	@SuppressWarnings("unchecked")
	public EList<DLine> getLines() {
		return (EList<DLine>) eGet(TablePackage.Literals.DTABLE__LINES);
	}

	@SuppressWarnings("unchecked")
	public EList<DColumn> getColumns() {
		return (EList<DColumn>) eGet(TablePackage.Literals.DTABLE__COLUMNS);
	}
}
