/*
 * Answers the isDTableElementLocked property test by passing any table element, as it is, to the
 * inherited canLock with an optional recursion flag from the first argument. Other receivers or
 * property names give false.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.tester;

import fr.brarivan.dsl.viewpoint.collab.ui.api.tester.AbstractLockPropertyTester;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;

/**
 * Test is the source element of the {@link #test(Object, String, Object[], Object)} method is
 * lockable.
 * 
 */
public class DTableElementLockPropertyTester extends AbstractLockPropertyTester {
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        if (receiver instanceof DTableElement) {
            DTableElement tableElement = (DTableElement)receiver;
            boolean lockRecursively = false;
            // A missing or non-Boolean first argument leaves the lock test non-recursive.
            if (args.length != 0 && args[0] instanceof Boolean) {
                lockRecursively = ((Boolean)args[0]).booleanValue();
            }
            if ("isDTableElementLocked".equals(property)) {
                result = canLock(tableElement, lockRecursively);
            }
        }
        return result;
    }
}
