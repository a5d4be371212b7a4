// Stand-in for the modelling platform's DLine (host program, not published): a line of a table.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

import org.eclipse.emf.common.util.EList;

public interface DLine extends DTableElement {

	String getLabel();

	void setLabel(String value);

	EList<DCell> getCells();
}
