package fr.brarivan.traceability.phantom.internal.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

/**
 * A BiMultiMap is a multi map with two faces, A and B, where we can store pairs elements (A, B) or (null, B) or (A,
 * null). We can have several time each pair element (this is not the case for a BiMap).In the cas the (A, B) and (A, C)
 * then removing an element A, the two pairs will be deleted. This class is not thread-safe and consistency of the two
 * maps representing a BiMap is not guaranteed in case of exception during an operation. This class is private to the
 * phantom plugin.
 * 
 * @param <A>
 *            the first type of element. Must implements at least hashCode and equals.
 * @param <B>
 *            the second type of element. Must implement hashCode and equals.
 */
public final class BiMultiMap<A, B> implements Serializable {

	/** Dedicated serial version UID. */
	private static final long serialVersionUID = 7184183847362576212L;

	/** underlying maps uses to store the element, each having one element key facet. */
	private final Multimap<A, B> mapAB;
	/** underlying map uses to store the element, each having one element key facet. */
	private final Multimap<B, A> mapBA;

	/**
	 * Build an empty bimap with no elements.
	 */
	public BiMultiMap() {
		// ArrayListMultimap keeps duplicate pairs and accepts null keys and values, so calling
		// put("a","b") twice stores two entries on each side.
		this.mapAB = ArrayListMultimap.create();
		this.mapBA = ArrayListMultimap.create();
	}

	/**
	 * Associate an A element and a B element in a pair.
	 * 
	 * @param keyA
	 *            the value of the A element to add. Can be null.
	 * @param valueB
	 *            the value of the B element to add. Can be null.
	 * @return <code>true</code> if both elements are non-null, <code>false</code> otherwise.
	 */
	public boolean put(A keyA, B valueB) {
		boolean bothNonNull;
		if (keyA != null && valueB != null) {
			bothNonNull = true;
		} else {
			bothNonNull = false;
		}
		// Each put adds exactly one entry to each multimap, which keeps their sizes equal.
		this.mapAB.put(keyA, valueB);
		this.mapBA.put(valueB, keyA);
		return bothNonNull;
	}

	/**
	 * Add a B element to this BiMultiMap. The A value will be null.
	 * 
	 * @param valueB
	 *            the value of the B element to add. Can be null.
	 * @return <code>false</code>, the A element being null.
	 */
	public boolean putA(B valueB) {
		return put(null, valueB);
	}

	/**
	 * Add an A element to this BiMultiMap. The B value will be null.
	 * 
	 * @param keyA
	 *            the value of the A element to add. Can be null.
	 * @return <code>false</code>, the B element being null.
	 */
	public boolean putB(A keyA) {
		return put(keyA, null);
	}

	/**
	 * Tells if the BiMultiMap is empty or not.
	 * 
	 * @return <code>true</code> if the BiMultiMap has no element, <code>false</code> otherwise.
	 */
	public boolean isEmpty() {
		boolean res;
		if (this.mapAB.isEmpty() && this.mapBA.isEmpty()) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}

	/**
	 * Clear (remove all) elements of the BiMap.
	 */
	public void clear() {
		this.mapAB.clear();
		this.mapBA.clear();
	}

	/**
	 * Get the size of the bi multi map, i.e., how many pairs (A, B) or (A, null) or (null, B) does this bimap store.
	 * Note that a pair (A, B) counts only for one, not for two.
	 * 
	 * @return how many pair are stored.
	 */
	public int size() {
		// Both sizes count entries and stay equal while puts and removals are mirrored, so the min
		// gives the pair count once. Example: put("a","b") twice plus put("c",null) gives 3.
		return Math.min(this.mapAB.size(), this.mapBA.size());
	}

	/**
	 * Know the known A keys, one occurrence per stored pair.<br/>
	 * <b>Warning</b> : do not modify the returned collection! It is unmodifiable.
	 * 
	 * @return each known A value.
	 */
	public Collection<A> getAKeys() {
		// keys() is a multiset: an A found in two pairs appears twice.
		return Collections.unmodifiableCollection(this.mapAB.keys());
	}

	/**
	 * Know the known B keys, one occurrence per stored pair.<br/>
	 * <b>Warning</b> : do not modify the returned collection! It is unmodifiable.
	 * 
	 * @return each known B value.
	 */
	public Collection<B> getBKeys() {
		return Collections.unmodifiableCollection(this.mapBA.keys());
	}

	/**
	 * Return the B values associated to a particular A element.
	 * 
	 * @param keyA
	 *            the key of the A element.
	 * @return the corresponding B values, an empty collection if the A key is not associated.
	 */
	public Collection<B> getBValues(A keyA) {
		// A Guava get returns a live view, empty for an unknown key, so the result follows later
		// changes and is never null.
		return Collections.unmodifiableCollection(this.mapAB.get(keyA));
	}

	/**
	 * Return the A values associated to a particular B element.
	 * 
	 * @param keyB
	 *            the key of the B element.
	 * @return the corresponding A values, an empty collection if the B key is not associated.
	 */
	public Collection<A> getAValues(B keyB) {
		return Collections.unmodifiableCollection(this.mapBA.get(keyB));
	}

	/**
	 * Remove an A element from the internal map.
	 * 
	 * @param keyA
	 *            the A element to remove
	 * @return the removed values, empty if the key did not exist before removal.
	 */
	protected Collection<B> removeA(A keyA) {
		// Touches mapAB only. The caller must remove the mirror entries, as deleteA does.
		return Collections.unmodifiableCollection(this.mapAB.removeAll(keyA));
	}

	/**
	 * Remove a B element from the internal map.
	 * 
	 * @param keyB
	 *            the B element to remove
	 * @return the removed values, empty if the key did not exist before removal.
	 */
	protected Collection<A> removeB(B keyB) {
		return Collections.unmodifiableCollection(this.mapBA.removeAll(keyB));
	}

	/**
	 * Delete an A element from this BiMultiMap.
	 * 
	 * @param keyA
	 *            the key of the A element to remove.
	 * @return the B elements associated with keyA if any prior delete, <code>null</code> (no change) otherwise.
	 */
	public Collection<B> deleteA(A keyA) {
		// An absent key returns null. A present key always yields a non-empty collection, so null
		// means nothing changed.
		if (!this.mapAB.containsKey(keyA)) {
			return null;
		}
		Collection<B> valueBCol = Collections.unmodifiableCollection(removeA(keyA));
		for (B curEntry : valueBCol) {
			// Multimap.remove drops a single occurrence, so duplicated pairs are removed once per
			// copy. Example: after two put("a","b"), removeA returns [b, b] and the loop removes
			// ("b","a") twice, leaving mapBA empty.
			this.mapBA.remove(curEntry, keyA);
		}
		return valueBCol;
	}

	/**
	 * Delete a B element from this BiMultiMap.
	 * 
	 * @param keyB
	 *            the key of the B element to remove.
	 * @return the A elements associated with keyB if any prior delete, <code>null</code> (no change) otherwise.
	 */
	public Collection<A> deleteB(B keyB) {
		if (!this.mapBA.containsKey(keyB)) {
			return null;
		}
		Collection<A> aRemoved = Collections.unmodifiableCollection(removeB(keyB));
		for (A curEntry : aRemoved) {
			// One mirror removal per removed entry, so duplicates on the A side are cleared one by
			// one.
			this.mapAB.remove(curEntry, keyB);
		}
		return aRemoved;
	}

	/**
	 * Tells if this BiMultiMap has the provided A Key.
	 * 
	 * @param keyA
	 *            the key to know its existence in this bimap.
	 * @return <code>true</code> if keyA is in.
	 */
	public boolean containsA(A keyA) {
		return this.mapAB.containsKey(keyA);
	}

	/**
	 * Tells if this BiMultiMap has the provided B Value.
	 * 
	 * @param keyB
	 *            the key to know its existence in this bimap.
	 * @return <code>true</code> if keyB is in.
	 */
	public boolean containsB(B keyB) {
		return this.mapBA.containsKey(keyB);
	}

	/**
	 * Delete a pair (A, B) from this MultiBiMap If entry exist.
	 * 
	 * @param keyA
	 *            the key of the A element to remove.
	 * @param keyB
	 *            the key of the B element to remove.
	 */
	public void removeMapping(A keyA, B keyB) {
		// Removes a single occurrence on each side, so other copies of the same pair remain. An
		// absent pair leaves both maps unchanged.
		this.mapAB.remove(keyA, keyB);
		this.mapBA.remove(keyB, keyA);
	}
}
