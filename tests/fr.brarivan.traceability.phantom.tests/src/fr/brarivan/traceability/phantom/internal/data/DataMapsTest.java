/*
 * Exercises the two-way maps of the phantom data directly; only the cache test uses the workspace.
 * Each test fills a map, removes pairs through one side and checks that the other side follows.
 * The copy helper round-trips a map through Java serialization, so the copy must answer the same
 * queries from its serialized state alone.
 */
package fr.brarivan.traceability.phantom.internal.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.connector.generation.EObjectURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.tests.TestProjects;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.Test;

/**
 * The two-way maps the phantoms are made of keep both directions consistent when pairs are
 * removed, and survive serialization.
 */
public class DataMapsTest {

	/**
	 * Writes the object into a byte array and reads it back as a separate instance. The output
	 * stream is closed before reading so that its buffered bytes reach the array. The unchecked
	 * cast holds because the copy has the class of the original.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T object) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			return (T) in.readObject();
		}
	}

	@Test
	public void biMapDeletesBothSidesOfAPair() {
		BiMap<String, String> map = new BiMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		assertTrue(map.putB("c") == false);

		// deleteA returns the B value of the removed pair and removes it from the B side too.
		assertEquals("1", map.deleteA("a"));
		assertFalse(map.containsB("1"));
		assertEquals("b", map.getAValue("2"));
		assertEquals("b", map.deleteB("2"));
		assertFalse(map.containsA("b"));
		// a pair with a null side is deleted too
		assertNull(map.deleteA("c"));
		// With "a", "b" and "c" deleted, no pair is left; deleting an absent key then answers null
		// and does not throw.
		assertTrue(map.isEmpty());
		assertNull(map.deleteA("absent"));
	}

	@Test
	public void biMapPutReplacesThePairOfEitherSide() {
		BiMap<String, String> map = new BiMap<String, String>();
		map.put("a", "1");
		// Putting "a" again replaces its pair, so "1" keeps no link back to "a".
		map.put("a", "2");
		assertFalse(map.containsB("1"));
		assertNull(map.getAValue("1"));
		// Putting "2" under "b" takes it from "a", leaving the single pair ("b", "2").
		map.put("b", "2");
		assertFalse(map.containsA("a"));
		assertEquals("b", map.getAValue("2"));
		assertEquals(1, map.size());
	}

	@Test
	public void biMultiMapsDeleteEveryPairOfAnElement() throws Exception {
		BiMultiMap<String, String> map = new BiMultiMap<String, String>();
		map.put("a", "1");
		map.put("a", "2");
		map.put("b", "1");
		// The duplicate pair ("b", "1") is stored twice, which is why "b" is listed twice for "1"
		// below.
		map.put("b", "1");

		// deleteA returns every B value of "a" in insertion order and removes "a" from each of
		// them; "2" had no other key, so it is gone.
		assertEquals(List.of("1", "2"), List.copyOf(map.deleteA("a")));
		assertEquals(List.of("b", "b"), List.copyOf(map.getAValues("1")));
		assertFalse(map.containsB("2"));
		// removeMapping drops a single occurrence of the duplicated pair; size counts pairs, so 1
		// is left.
		map.removeMapping("b", "1");
		assertEquals(List.of("1"), List.copyOf(map.getBValues("b")));
		assertEquals(1, map.size());
		// Deleting an absent B value answers null, not an empty collection.
		assertNull(map.deleteB("2"));

		InOutMap inOut = new InOutMap();
		inOut.put("in1", "out1");
		inOut.put("in2", "out1");
		inOut.put("in1", "out2");
		// Deleting "out1" removes it from both inputs: "in2" had only "out1" and ends with no
		// outputs, while "in1" keeps "out2".
		inOut.deleteOutput("out1");
		assertEquals(List.of("out2"), List.copyOf(inOut.getOutputIDMatching("in1")));
		assertTrue(inOut.getOutputIDMatching("in2").isEmpty());
		assertEquals(List.of("in1"), List.copyOf(copy(inOut).getInputs()));
		inOut.deleteInput("in1");
		assertTrue(inOut.getOutputs().isEmpty());

		GeneratorOutMap generatorOut = new GeneratorOutMap();
		// One output can come from several generator elements; both IDs are kept in insertion
		// order.
		generatorOut.put("g::R::0,1", "out1");
		generatorOut.put("g::R::2,3", "out1");
		assertEquals(List.of("g::R::0,1", "g::R::2,3"), List.copyOf(generatorOut.getGeneratorElementIDMatching("out1")));
		assertEquals(List.of("out1"), List.copyOf(generatorOut.getOutputIDMatching("g::R::2,3")));
	}

	@Test
	public void forwardingBiMultiMapKeepsAValueStillStoredUnderAnotherKey() throws Exception {
		ForwardingBiMultiMap<String, String> map = new ForwardingBiMultiMap<String, String>();
		map.put("L1", "f");
		map.put("L1", "g");
		map.put("L2", "f");

		// "f" is still stored under "L1", so the reverse lookup falls back to that key instead of
		// losing the value.
		map.remove("L2", "f");
		assertTrue(map.containsValue("f"));
		assertEquals("L1", map.getKey("f"));
		assertEquals(Set.of("f", "g"), map.getValues());

		ForwardingBiMultiMap<String, String> read = copy(map);
		assertEquals(List.of("f", "g"), List.copyOf(read.get("L1")));
		assertEquals("L1", read.getKey("g"));

		// removeAll drops "f" and "g" from "L1"; "L2" no longer held "f", so no value is left.
		map.removeAll("L1");
		assertFalse(map.containsValue("f"));
		assertTrue(map.getValues().isEmpty());

		// removed through a key's view, a value held twice there or under another key is still found
		map.put("L2", "f");
		map.put("L1", "f");
		map.put("L1", "f");
		// Removing through the key's view takes out one of the two "f" under "L1", so "L1" still
		// answers; removeAll then takes both, and the lookup falls back to "L2".
		map.get("L1").remove("f");
		assertEquals("L1", map.getKey("f"));
		map.get("L1").removeAll(List.of("f"));
		assertEquals("L2", map.getKey("f"));
		map.put("L1", "f");
		map.get("L1").clear();
		assertEquals("L2", map.getKey("f"));
	}

	@Test
	public void regionMapsAnswerBothWays() throws Exception {
		EObjectURIFragment2RegionMap map = new EObjectURIFragment2RegionMap();
		map.put("0::U::/0", new Region(0, 10));
		map.put("0::U::/1", new Region(10, 20));
		EObjectURIFragment2RegionMap other = new EObjectURIFragment2RegionMap();
		other.put("0::U::/0", new Region(0, 10));
		other.put("0::U::/0", new Region(30, 40));
		// putAll merges per fragment: "0::U::/0" receives (0, 10) twice and (30, 40) once, yet the
		// copy lists (0, 10) only once, giving 3 regions in all with (10, 20).
		map.putAll(other);

		EObjectURIFragment2RegionMap read = copy(map);
		assertEquals(List.of(new Region(0, 10), new Region(30, 40)), List.copyOf(read.getRegions("0::U::/0")));
		assertEquals("0::U::/1", read.getEObjectURIFragment(new Region(10, 20)));
		assertEquals(3, read.getAllRegions().size());
	}

	@Test
	public void cacheMapDropsContentOfAChangedFile() throws CoreException {
		IProject project = TestProjects.create("cache", false);
		IFile file = TestProjects.file(project, "a.txt", "a");
		CacheMap cache = new CacheMap(false);
		Object content = new Object();

		cache.put(file, content);
		assertSame(content, cache.get(file));
		// Moving the file's last-modified time 5 seconds forward on disk marks the file as
		// changed; asserting the result makes sure the stamp really moved. get then answers null
		// and the entry is dropped.
		assertTrue(file.getLocation().toFile().setLastModified(file.getLocation().toFile().lastModified() + 5000));
		assertNull(cache.get(file));
		assertEquals(0, cache.size());
	}
}
