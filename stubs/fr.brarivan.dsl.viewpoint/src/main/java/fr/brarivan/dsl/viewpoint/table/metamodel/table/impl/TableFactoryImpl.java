// Stand-in for the modelling platform's TableFactory implementation (host program, not published): creates the objects of the table representation model (tables, lines, columns, cells).
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTable;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TableFactory;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class TableFactoryImpl extends EFactoryImpl implements TableFactory {

	@Override
	public EObject create(EClass eClass) {
		if (eClass == TablePackage.Literals.DCOLUMN) {
			return createDColumn();
		}
		if (eClass == TablePackage.Literals.DCELL) {
			return createDCell();
		}
		if (eClass == TablePackage.Literals.DLINE) {
			return createDLine();
		}
		if (eClass == TablePackage.Literals.DTABLE) {
			return createDTable();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DColumn createDColumn() {
		return new DColumnImpl();
	}

	public DCell createDCell() {
		return new DCellImpl();
	}

	public DLine createDLine() {
		return new DLineImpl();
	}

	public DTable createDTable() {
		return new DTableImpl();
	}
}
