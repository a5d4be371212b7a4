/*
 * Keeps a key-to-values multimap together with a reverse index from each value to one key holding
 * it, so a lookup by value is a single hash access. The methods put, remove, removeAll and clear
 * write to the multimap first and then adjust the index, and so do add, addAll, remove, removeAll
 * and clear on collections returned by get. When a value sits under several keys, the index names
 * the key recorded last, and a removal rescans entries to find another holder. Only the multimap
 * is written out; the index is rebuilt while reading.
 */
package fr.brarivan.traceability.phantom.internal.data;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ForwardingCollection;
import com.google.common.collect.ForwardingMultimap;
import com.google.common.collect.Multimap;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForwardingBiMultiMap<K, V> extends ForwardingMultimap<K, V> implements Externalizable {

	private static final long serialVersionUID = 6151195533055763042L;

	/**
	 * Expected number of distinct keys for ArrayListMultimap.create, also the initial capacity of
	 * the reverse map.
	 */
	private static final int DEFAULT_MAP_SIZE = 256;

	/**
	 * Expected values per key; each key's values live in an ArrayList, so order and duplicates are
	 * kept.
	 */
	private static final int DEFAULT_LIST_SIZE = 16;

	/**
	 * Transient because writeExternal stores its content in a custom format instead.
	 */
	private transient Multimap<K,V> delegate = ArrayListMultimap.create(DEFAULT_MAP_SIZE, DEFAULT_LIST_SIZE);
	
	/**
	 * Value to key; putting a value already indexed overwrites its key, e.g. put(a, x) then put(b,
	 * x) leaves x -> b.
	 */
	private transient Map<V, K> reverse = new HashMap<V, K>(DEFAULT_MAP_SIZE);

	@Override
	protected Multimap<K, V> delegate() {
		return delegate;
	}
	
	@Override
	public boolean put(K key, V value) {
		boolean result = super.put(key, value);
		
		// Done even when the value was indexed under another key, so the newest key wins.
		reverse.put(value, key);
		
		return result;
	}
	
	@Override
	public boolean remove(Object key, Object value) {
		boolean result = super.remove(key, value);
		
		// Runs even if nothing was removed; unmap keeps the entry while its recorded key still
		// holds the value.
		unmap(value);
		
		return result;
	}
	
	@Override
	public Collection<V> removeAll(Object key) {
		Collection<V> result = super.removeAll(key);
		
		for(V value : result) {
			unmap(value);
		}
		
		return result;
	}
	
	/**
	 * Drops the reverse entry of a removed value, unless the value is still stored: the reverse
	 * entry then names a key that still holds it.
	 */
	private void unmap(Object value) {
		// Example: after put(a, x) and put(b, x) the index says x -> b; remove(b, x) leaves no (b,
		// x), so the entry is dropped and the scan finds (a, x), restoring x -> a. If a duplicate
		// x remains under b, the check passes and nothing changes.
		if (!delegate.containsEntry(reverse.get(value), value)) {
			reverse.remove(value);
			// Linear in the number of entries; when several keys still hold the value, the last
			// one in iteration order is kept.
			for (Map.Entry<K, V> entry : delegate.entries()) {
				if (value.equals(entry.getValue())) {
					reverse.put(entry.getValue(), entry.getKey());
				}
			}
		}
	}
	
	@Override
	public Collection<V> get(K key) {
		// Wrapping the live list keeps the index in step with changes made through the returned
		// collection; an absent key yields an empty view that creates the key on add.
		return new ValueCollection(key, super.get(key));
	}
	
	@Override
	public void clear() {
		super.clear();
		
		reverse.clear();
	}
	
	public boolean containsValue(Object value) {
		// Answered from the index, so it is true exactly for values the index still lists.
		return reverse.containsKey(value);
	}
	
	public K getKey(V value) {
		return reverse.get(value);
	}
	
	/**
	 * Same as {@link #get(Object)}.
	 * 
	 * @param key
	 * @return
	 */
	public Collection<V> getValues(K key) {
		return get(key);
	}
	
	/**
	 * This can be considered as a call to {@link Multimap#keySet()}
	 * @return
	 */
	public Set<K> getKeys() {
		return delegate.keySet();
	}
	
	public Set<V> getValues() {
		// Distinct values, backed by the index map's key set.
		return reverse.keySet();
	}
	

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		writeMultimap(out);
	}
	
	private void writeMultimap(ObjectOutput out) throws IOException {
		// Format: distinct key count, then for each key the key object, its value count and the
		// values in list order.
		out.writeInt(delegate.asMap().size());

		for (Map.Entry<K, Collection<V>> entry : delegate.asMap().entrySet()) {
			out.writeObject(entry.getKey());
			out.writeInt(entry.getValue().size());
			for (V value : entry.getValue()) {
				out.writeObject(value);
			}
		}
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Replaced before reading because the values read back are added through get, whose view
		// writes them into this map.
		reverse = new HashMap<V, K>();
		
		readMultimap(in);
	}
	
	@SuppressWarnings("unchecked")
	private void readMultimap(ObjectInput in) throws IOException, ClassNotFoundException {
		int distinctKeys = in.readInt();
        
		delegate = ArrayListMultimap.create(distinctKeys, DEFAULT_LIST_SIZE);
        
        for (int i = 0; i < distinctKeys; i++) {
            K key = (K)in.readObject();
            // Adding through this view both stores and indexes each value, so no separate pass
            // rebuilds the reverse map.
            Collection<V> values = get(key);
            int valueCount = in.readInt();
            for (int j = 0; j < valueCount; j++) {
                V value = (V)in.readObject();
                values.add(value);
            }
        }
    }
	
	private class ValueCollection extends ForwardingCollection<V> {

		private K associateKey;
		
		private Collection<V> delegateCollection;

		public ValueCollection(K key, Collection<V> delegateCollection) {
			this.associateKey = key;
			this.delegateCollection = delegateCollection;
		}

		@Override
		protected Collection<V> delegate() {
			return delegateCollection;
		}
		
		@Override
		public boolean add(V element) {
			boolean result = super.add(element);
			
			// Indexed whatever add returned.
			reverse.put(element, associateKey);
			
			return result;
		}
		
		@Override
		public boolean addAll(Collection<? extends V> collection) {
			int originalSize = delegateCollection.size();
			
			boolean result = super.addAll(collection);
			
			// Elements are indexed only if the list grew; e.g. a one-value list given [x, y] grows
			// to three, so x and y both point to this key.
			if (delegateCollection.size() != originalSize) {
				for(V value : collection) {
					reverse.put(value, associateKey);
				}
			}
			
			return result;
		}
		
		@Override
		public void clear() {
			// The values are copied before the list is cleared, because afterwards there is nothing
			// left to iterate; their reverse entries are dropped once they are gone.
			List<V> values = new ArrayList<V>(this);
			
			super.clear();
			
			for(Object value : values) {
				unmap(value);
			}
		}
		
		@Override
		public boolean remove(Object object) {
			boolean result = super.remove(object);
			
			unmap(object);
			
			return result;
		}
		
		@Override
		public boolean removeAll(Collection<?> collection) {
			boolean result = super.removeAll(collection);
			
			// Every element of the argument is unmapped, found or not.
			for(Object value : collection) {
				unmap(value);
			}
			
			return result;
		}
	}

}
