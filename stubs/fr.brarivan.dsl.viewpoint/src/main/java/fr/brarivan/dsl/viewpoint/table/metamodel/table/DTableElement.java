// Stand-in for the modelling platform's DTableElement (host program, not published): an element of a table.
package fr.brarivan.dsl.viewpoint.table.metamodel.table;

import fr.brarivan.dsl.viewpoint.DSemanticDecorator;

public interface DTableElement extends DSemanticDecorator {
}
