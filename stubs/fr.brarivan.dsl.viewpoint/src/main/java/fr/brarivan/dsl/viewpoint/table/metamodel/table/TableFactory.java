// Stand-in for the modelling platform's TableFactory (host program, not published): creates the objects of the table representation model (tables, lines, columns, cells).
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

import org.eclipse.emf.ecore.EFactory;

public interface TableFactory extends EFactory {

	TableFactory eINSTANCE = (TableFactory) TablePackage.eINSTANCE.getEFactoryInstance();

	DColumn createDColumn();

	DCell createDCell();

	DLine createDLine();

	DTable createDTable();
}
