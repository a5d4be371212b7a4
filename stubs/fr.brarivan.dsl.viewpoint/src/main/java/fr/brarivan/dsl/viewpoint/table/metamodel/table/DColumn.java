// Stand-in for the modelling platform's DColumn (host program, not published): a column of a table.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

public interface DColumn extends DTableElement {

	String getLabel();

	void setLabel(String value);
}
