// Stand-in for the modelling platform's TablePackage implementation (host program, not published): the EMF package of the table representation model (tables, lines, columns, cells), its classes and features built in Java.
package fr.brarivan.dsl.viewpoint.table.metamodel.table.impl;

import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.impl.ViewpointPackageSupport;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTable;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TableFactory;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.TablePackage;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class TablePackageImpl extends EPackageImpl implements TablePackage {

	private EClass dTableElementEClass;

	private EClass dColumnEClass;

	private EAttribute dColumn_Label;

	private EClass dCellEClass;

	private EReference dCell_Column;

	private EClass dLineEClass;

	private EAttribute dLine_Label;

	private EReference dLine_Cells;

	private EClass dTableEClass;

	private EReference dTable_Lines;

	private EReference dTable_Columns;

	private TablePackageImpl() {
		super(eNS_URI, new TableFactoryImpl());
	}

	/** Builds the package once and registers it under its namespace URI. */
	public static TablePackage init() {
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof TablePackageImpl) {
			return (TablePackage) registered;
		}
		TablePackageImpl thePackage = new TablePackageImpl();
		thePackage.setName(eNAME);
		thePackage.setNsPrefix(eNS_PREFIX);
		thePackage.setNsURI(eNS_URI);
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		thePackage.createContents();
		thePackage.freeze();
		return thePackage;
	}

	private void createContents() {
		ViewpointPackageSupport support = new ViewpointPackageSupport(this);
		dTableElementEClass = support.createClass("DTableElement", DTableElement.class, true);
		dColumnEClass = support.createClass("DColumn", DColumn.class, false);
		dCellEClass = support.createClass("DCell", DCell.class, false);
		dLineEClass = support.createClass("DLine", DLine.class, false);
		dTableEClass = support.createClass("DTable", DTable.class, false);
		dTableElementEClass.getESuperTypes().add(ViewpointPackage.eINSTANCE.getDSemanticDecorator());
		dColumnEClass.getESuperTypes().add(dTableElementEClass);
		dCellEClass.getESuperTypes().add(dTableElementEClass);
		dLineEClass.getESuperTypes().add(dTableElementEClass);
		dTableEClass.getESuperTypes().add(ViewpointPackage.eINSTANCE.getDRepresentation());
		dTableEClass.getESuperTypes().add(ViewpointPackage.eINSTANCE.getDSemanticDecorator());
		dColumn_Label = support.createAttribute(dColumnEClass, "label");
		dCell_Column = support.createReference(dCellEClass, "column", dColumnEClass, false, false);
		dLine_Label = support.createAttribute(dLineEClass, "label");
		dLine_Cells = support.createReference(dLineEClass, "cells", dCellEClass, true, true);
		dTable_Lines = support.createReference(dTableEClass, "lines", dLineEClass, true, true);
		dTable_Columns = support.createReference(dTableEClass, "columns", dColumnEClass, true, true);
	}

	public TableFactory getFactory() {
		return (TableFactory) getEFactoryInstance();
	}

	public EClass getDTableElement() {
		return dTableElementEClass;
	}

	public EClass getDColumn() {
		return dColumnEClass;
	}

	public EAttribute getDColumn_Label() {
		return dColumn_Label;
	}

	public EClass getDCell() {
		return dCellEClass;
	}

	public EReference getDCell_Column() {
		return dCell_Column;
	}

	public EClass getDLine() {
		return dLineEClass;
	}

	public EAttribute getDLine_Label() {
		return dLine_Label;
	}

	public EReference getDLine_Cells() {
		return dLine_Cells;
	}

	public EClass getDTable() {
		return dTableEClass;
	}

	public EReference getDTable_Lines() {
		return dTable_Lines;
	}

	public EReference getDTable_Columns() {
		return dTable_Columns;
	}
}
