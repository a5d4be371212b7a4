// Stand-in for the modelling platform's DCell implementation (host program, not published): a cell of a table line, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.impl.ViewpointObjectImpl;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.ecore.EObject;

public class DCellImpl extends ViewpointObjectImpl implements DCell {

	public DCellImpl() {
		super(TablePackage.Literals.DCELL);
	}

	public EObject getTarget() {
		return (EObject) eGet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET);
	}

	public void setTarget(EObject value) {
		eSet(ViewpointPackage.Literals.DSEMANTIC_DECORATOR__TARGET, value);
	}

	public DColumn getColumn() {
		return (DColumn) eGet(TablePackage.Literals.DCELL__COLUMN);
	}

	public void setColumn(DColumn value) {
		eSet(TablePackage.Literals.DCELL__COLUMN, value);
	}

	public DLine getLine() {
		return eContainer() instanceof DLine ? (DLine) eContainer() : null;
	}
}
