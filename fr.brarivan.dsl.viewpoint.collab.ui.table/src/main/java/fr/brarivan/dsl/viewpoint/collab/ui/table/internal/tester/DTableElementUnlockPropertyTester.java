/*
 * Answers the isDTableElementUnlocked property test by passing any table element, as it is, to the
 * inherited canUnlock with an optional recursion flag from the first argument. Other receivers or
 * property names give false.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.tester;

import fr.brarivan.dsl.viewpoint.collab.ui.api.tester.AbstractUnlockPropertyTester;
import fr.brarivan.dsl.viewpoint.table.metamodel.table.DTableElement;

/**
 * Test is the source element of the {@link #test(Object, String, Object[], Object)} method is
 * unlockable.
 * 
 */
public class DTableElementUnlockPropertyTester extends AbstractUnlockPropertyTester {
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean result = false;
        if (receiver instanceof DTableElement) {
            DTableElement tableElement = (DTableElement)receiver;
            boolean unlockRecursively = false;
            // A missing or non-Boolean first argument leaves the unlock test non-recursive.
            if (args.length != 0 && args[0] instanceof Boolean) {
                unlockRecursively = ((Boolean)args[0]).booleanValue();
            }
            if ("isDTableElementUnlocked".equals(property)) {
                result = canUnlock(tableElement, unlockRecursively);
            }
        }
        return result;
    }
}
