package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

final class InstanceCounter {

    /**
     * Static cache associating the count of instances per analyzed sub-tree ({@link EObject}) and
     * class ({@link EClass}).
     */
    private static Map<InstanceCountCacheKey, Integer> countCache = new WeakHashMap<InstanceCountCacheKey, Integer>();

    private InstanceCounter() {
        // utility class
    }

    /**
     * Counts the number of instances of the given class in the given EMF sub-tree. It includes all
     * indirect instances, e.g. instances of sub-classes. The result is stored in the static cache.
     * 
     * @param clazz
     *            the class instances of which must be counted
     * @param root
     *            the root {@link EObject} of the sub-tree whose content must be browsed
     * @return the number of instances of the given class in the given EMF sub-tree. The result is
     *         stored in the static cache.
     */
    public static int countInstances(EClass clazz, EObject root) {
        // A fresh key is built for every call; lookups still hit because the key compares class
        // and root by equality.
        InstanceCountCacheKey cacheKey = new InstanceCountCacheKey(clazz, root);
        Integer count = InstanceCounter.countCache.get(cacheKey);
        if (count == null) {
            int globalCountValue = 0;
            // eAllContents() leaves out the root itself, so the root is checked separately.
            if (clazz.isInstance(root)) {
                globalCountValue++;
            }
            TreeIterator<EObject> rootContent = root.eAllContents();
            while (rootContent.hasNext()) {
                if (clazz.isInstance(rootContent.next())) {
                    globalCountValue++;
                }
            }
            // Entries are held weakly and may be dropped after garbage collection, in which case
            // the next call walks the tree again. The view clears them whenever it sets its input,
            // so a changed model is counted again.
            InstanceCounter.countCache.put(cacheKey, globalCountValue);
            return globalCountValue;
        } else {
            return count;
        }
    }

    /**
     * Drops every stored count.
     */
    static void clearCache() {
        InstanceCounter.countCache.clear();
    }

    /**
     * Key of the static instance count cache.
     * 
     * @see InstanceCounter#countInstances(EClass, EObject)
     */
    private static class InstanceCountCacheKey {
        private final EClass clazz;

        private final EObject root;

        public InstanceCountCacheKey(EClass clazz, EObject root) {
            super();
            this.clazz = clazz;
            this.root = root;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof InstanceCountCacheKey)) {
                return false;
            } else {
                // Two keys match only when both the class and the root are equal.
                if (this.clazz.equals(((InstanceCountCacheKey)obj).clazz)
                        && this.root.equals(((InstanceCountCacheKey)obj).root)) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        @Override
        public int hashCode() {
            // The sum uses the same two fields as equals, so equal keys get equal hash codes.
            return this.clazz.hashCode() + this.root.hashCode();
        }
    }
}
