/*
 * Answers the isDLineUnlocked property test for table elements. A cell is resolved to its line,
 * and that line is passed to the inherited canUnlock together with an optional recursion flag
 * taken from the first argument.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.tester;

import fr.brarivan.dsl.viewpoint.collab.ui.api.tester.AbstractUnlockPropertyTester;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DCell;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DLine;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;

/**
 * Test is the source element of the {@link #test(Object, String, Object[], Object)} method is
 * unlockable.
 * 
 */
public class DLineUnlockPropertyTester extends AbstractUnlockPropertyTester {
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        if (receiver instanceof DTableElement) {
            DTableElement tableElement = (DTableElement)receiver;
            boolean unlockRecursively = false;
            // The flag is read only when the first argument is a Boolean; otherwise, or with no
            // arguments, unlocking is tested non-recursively.
            if (args.length != 0 && args[0] instanceof Boolean) {
                unlockRecursively = ((Boolean)args[0]).booleanValue();
            }
            // Any other property name, or an element that is neither a line nor a cell, leaves the
            // result false.
            if ("isDLineUnlocked".equals(property)) {
                if (tableElement instanceof DLine) {
                    result = canUnlock(tableElement, unlockRecursively);
                } else if (tableElement instanceof DCell) {
                    result = canUnlock(((DCell)tableElement).getLine(), unlockRecursively);
                }
            }
        }
        return result;
    }
}
