// Stand-in for the modelling platform's DTable (host program, not published): a table.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import org.eclipse.emf.common.util.EList;

public interface DTable extends DRepresentation, DSemanticDecorator {

	EList<DLine> getLines();

	EList<DColumn> getColumns();
}
