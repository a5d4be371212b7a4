/*
 * Answers the isDColumnLocked property test for table elements. A cell is resolved to its column,
 * and that column is passed to the inherited canLock together with an optional recursion flag
 * taken from the first argument.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.tester;

import fr.brarivan.dsl.viewpoint.collab.ui.api.tester.AbstractLockPropertyTester;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DColumn;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;

/**
 * Test is the source element of the {@link #test(Object, String, Object[], Object)} method is
 * lockable.
 * 
 */
public class DColumnLockPropertyTester extends AbstractLockPropertyTester {
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        if (receiver instanceof DTableElement) {
            DTableElement tableElement = (DTableElement)receiver;
            boolean lockRecursively = false;
            // The flag is read only when the first argument is a Boolean; otherwise, or with no
            // arguments, locking is tested non-recursively.
            if (args.length != 0 && args[0] instanceof Boolean) {
                lockRecursively = ((Boolean)args[0]).booleanValue();
            }
            // Any other property name, or an element that is neither a column nor a cell, leaves
            // the result false.
            if ("isDColumnLocked".equals(property)) {
                if (tableElement instanceof DColumn) {
                    result = canLock(tableElement, lockRecursively);
                } else if (tableElement instanceof DCell) {
                    result = canLock(((DCell)tableElement).getColumn(), lockRecursively);
                }
            }
        }
        return result;
    }
}
