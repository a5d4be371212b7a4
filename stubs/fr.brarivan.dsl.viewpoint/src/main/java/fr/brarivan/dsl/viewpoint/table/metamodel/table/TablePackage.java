// Stand-in for the modelling platform's TablePackage (host program, not published): the EMF package of the table representation model (tables, lines, columns, cells), built in Java.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import fr.brarivan.dsl.viewpoint.table.metamodel.table.impl.TablePackageImpl;

public interface TablePackage extends EPackage {

	String eNAME = "table"; //$NON-NLS-1$

	String eNS_URI = "http://www.brarivan.fr/dsl/viewpoint/table/1.0"; //$NON-NLS-1$

	String eNS_PREFIX = "table"; //$NON-NLS-1$

	TablePackage eINSTANCE = TablePackageImpl.init();

	EClass getDTableElement();

	EClass getDColumn();

	EAttribute getDColumn_Label();

	EClass getDCell();

	EReference getDCell_Column();

	EClass getDLine();

	EAttribute getDLine_Label();

	EReference getDLine_Cells();

	EClass getDTable();

	EReference getDTable_Lines();

	EReference getDTable_Columns();

	TableFactory getFactory();

	/** The classes and features of the package. */
	interface Literals {

		EClass DTABLE_ELEMENT = eINSTANCE.getDTableElement();

		EClass DCOLUMN = eINSTANCE.getDColumn();

		EAttribute DCOLUMN__LABEL = eINSTANCE.getDColumn_Label();

		EClass DCELL = eINSTANCE.getDCell();

		EReference DCELL__COLUMN = eINSTANCE.getDCell_Column();

		EClass DLINE = eINSTANCE.getDLine();

		EAttribute DLINE__LABEL = eINSTANCE.getDLine_Label();

		EReference DLINE__CELLS = eINSTANCE.getDLine_Cells();

		EClass DTABLE = eINSTANCE.getDTable();

		EReference DTABLE__LINES = eINSTANCE.getDTable_Lines();

		EReference DTABLE__COLUMNS = eINSTANCE.getDTable_Columns();
	}
}
