// Stand-in for the modelling platform's DLine implementation (host program, not published): a line of a table, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class DLineImpl extends ViewpointObjectImpl implements DLine {

	public DLineImpl() {
		super(TablePackage.Literals.DLINE);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public String getLabel() {
		return (String) eGet(TablePackage.Literals.DLINE__LABEL);
	}

	public void setLabel(String value) {
		eSet(TablePackage.Literals.DLINE__LABEL, value);
	}

	@SuppressWarnings("unchecked")
	public EList<DCell> getCells() {
		return (EList<DCell>) eGet(TablePackage.Literals.DLINE__CELLS);
	}
}
