// Stand-in for the modelling platform's DCell (host program, not published): a cell of a table line.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

public interface DCell extends DTableElement {

	DColumn getColumn();

	void setColumn(DColumn value);

	/** The line holding this cell. */
	DLine getLine();
}
