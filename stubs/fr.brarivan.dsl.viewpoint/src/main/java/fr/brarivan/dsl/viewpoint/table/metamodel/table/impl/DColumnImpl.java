// Stand-in for the modelling platform's DColumn implementation (host program, not published): a column of a table, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.ecore.EObject;

public class DColumnImpl extends ViewpointObjectImpl implements DColumn {

	public DColumnImpl() {
		super(TablePackage.Literals.DCOLUMN);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public String getLabel() {
		return (String) eGet(TablePackage.Literals.DCOLUMN__LABEL);
	}

	public void setLabel(String value) {
		eSet(TablePackage.Literals.DCOLUMN__LABEL, value);
	}
}
