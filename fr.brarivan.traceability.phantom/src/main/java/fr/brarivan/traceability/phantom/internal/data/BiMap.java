package fr.brarivan.traceability.phantom.internal.data;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A BiMap is a map with two faces, A and B, where we can store pairs elements (A, B) or (null, B) or (A, null). All A
 * elements are unique, like B elements. This class is not thread-safe and consistency of the two maps representing a
 * BiMap is not guaranteed in case of exception during an operation. This class is private to the phantom plugin.
 * 
 * @param <A>
 *            the first type of element. Must implements at least hashCode and equals.
 * @param <B>
 *            the second type of element. Must implement hashCode and equals.
 */
public final class BiMap<A, B> implements Serializable {

	/** Dedicated serial version UID. */
	private static final long serialVersionUID = -6835408982309775882L;

	/** underlying maps uses to store the element, each having one element key facet. */
	private final Map<A, B> mapAB;
	/** underlying map uses to store the element, each having one element key facet. */
	private final Map<B, A> mapBA;

	/**
	 * Build an empty bimap with no elements.
	 */
	public BiMap() {
		// HashMap accepts null keys and values, which is what lets put store (null, B) and (A,
		// null) pairs.
		this.mapAB = new HashMap<A, B>();
		this.mapBA = new HashMap<B, A>();
	}

	/**
	 * Associate an A element and a B element in a unique pair.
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
		// The return value only reports whether a null was given; the pair is stored either way.
		if (this.mapAB.containsKey(keyA)) {
			this.mapBA.remove(this.mapAB.remove(keyA));
		}
		if (this.mapBA.containsKey(valueB)) {
			this.mapAB.remove(this.mapBA.remove(valueB));
		}
		this.mapAB.put(keyA, valueB);
		this.mapBA.put(valueB, keyA);
		return bothNonNull;
	}

	/**
	 * Add a B element to this BiMap. The A value will be null for this B.
	 * 
	 * @param valueB
	 *            the value of the B element to add. Can be null.
	 * @return <code>false</code>, the A element being null.
	 */
	public boolean putA(B valueB) {
		// Takes the B element and stores it with a null A; putB is the mirror image.
		return put(null, valueB);
	}

	/**
	 * Add an A element to this BiMap. The B value will be null for this A.
	 * 
	 * @param keyA
	 *            the value of the A element to add. Can be null.
	 * @return <code>false</code>, the B element being null.
	 */
	public boolean putB(A keyA) {
		return put(keyA, null);
	}

	/**
	 * Tells if the BiMap is empty or not.
	 * 
	 * @return <code>true</code> if the BiMap has no element, <code>false</code> otherwise.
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
	 * Get the size of the bi map, i.e., how many pairs (A, B) or (A, null) or (null, B) does this bimap store. Note
	 * that a pair (A, B) counts only for one, not for two.
	 * 
	 * @return how many pair are stored.
	 */
	public int size() {
		// Each put adds one key to each map, so taking the min counts a pair once. Example:
		// put("a","b") then put("c",null) gives 2 in each map, so size is 2.
		return Math.min(this.mapAB.size(), this.mapBA.size());
	}

	/**
	 * Know the set of known A keys.<br/>
	 * <b>Warning</b> : do not modify the returned Set! It is unmodifiable.
	 * 
	 * @return each known A value.
	 */
	public Set<A> getAKeys() {
		// A read-only view backed by mapAB, so it reflects later puts and deletes.
		return Collections.unmodifiableSet(this.mapAB.keySet());
	}

	/**
	 * Know the set of known B keys.<br/>
	 * <b>Warning</b> : do not modify the returned Set! It is unmodifiable.
	 * 
	 * @return each known B value.
	 */
	public Set<B> getBKeys() {
		return Collections.unmodifiableSet(this.mapBA.keySet());
	}

	/**
	 * Return the B values associated to a particular A element.
	 * 
	 * @param keyA
	 *            the key of the A element.
	 * @return the corresponding B value if the A key is associated with, <code>null</code> otherwise.
	 */
	public B getBValue(A keyA) {
		return this.mapAB.get(keyA);
	}

	/**
	 * Return the A value associated to a particular B element.
	 * 
	 * @param keyB
	 *            the key of the B element.
	 * @return the corresponding A value if the B key is associated with, <code>null</code> otherwise.
	 */
	public A getAValue(B keyB) {
		return this.mapBA.get(keyB);
	}

	/**
	 * Remove an A element from the internal map.
	 * 
	 * @param keyA
	 *            the A element to remove
	 * @return the removed element, <code>null</code> if not exist before removal.
	 */
	protected B removeA(A keyA) {
		// Touches mapAB only. The caller must also remove the matching mapBA entry, or the two
		// maps disagree.
		return this.mapAB.remove(keyA);
	}

	/**
	 * Remove a B element from the internal map.
	 * 
	 * @param keyB
	 *            the B element to remove
	 * @return the removed element, <code>null</code> if not exist before removal.
	 */
	protected A removeB(B keyB) {
		// Touches mapBA only. The caller must also remove the matching mapAB entry, or the two
		// maps disagree.
		return this.mapBA.remove(keyB);
	}

	/**
	 * Delete an A element from this BiMap.
	 * 
	 * @param keyA
	 *            the key of the A element to remove.
	 * @return the B element associated with keyA if any prior delete, <code>null</code> (no change) otherwise.
	 */
	public B deleteA(A keyA) {
		// containsKey tells an absent key apart from a key mapped to null, which remove alone
		// cannot. Example: after putB("a"), deleteA("a") still deletes the pair and returns null.
		if (!this.mapAB.containsKey(keyA)) {
			return null;
		}
		B valueB = removeA(keyA);
		this.mapBA.remove(valueB);
		return valueB;
	}

	/**
	 * Delete a B element from this BiMap.
	 * 
	 * @param keyB
	 *            the key of the B element to remove.
	 * @return the A element associated with keyB if any prior delete, <code>null</code> (no change) otherwise.
	 */
	public A deleteB(B keyB) {
		// containsKey tells an absent key apart from a key mapped to null, which remove alone
		// cannot.
		if (!this.mapBA.containsKey(keyB)) {
			return null;
		}
		A keyA = removeB(keyB);
		this.mapAB.remove(keyA);
		return keyA;
	}

	/**
	 * Tells if this BiMap has the provided A Key.
	 * 
	 * @param keyA
	 *            the key to know its existence in this bimap.
	 * @return <code>true</code> if keyA is in.
	 */
	public boolean containsA(A keyA) {
		return this.mapAB.containsKey(keyA);
	}

	/**
	 * Tells if this BiMap has the provided B Value.
	 * 
	 * @param keyB
	 *            the key to know its existence in this bimap.
	 * @return <code>true</code> if keyB is in.
	 */
	public boolean containsB(B keyB) {
		return this.mapBA.containsKey(keyB);
	}
}
