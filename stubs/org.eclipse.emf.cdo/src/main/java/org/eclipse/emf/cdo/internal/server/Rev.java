// Stand-in for CDO's revisions (not served on Maven Central): the stored state of an object or resource node at one version.
package org.eclipse.emf.cdo.internal.server;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.cdo.common.branch.CDOBranch;
import org.eclipse.emf.cdo.common.id.CDOID;
import org.eclipse.emf.cdo.common.revision.CDORevision;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Values are kept with references as {@link CDOID}s (objects of the repository) or
 * {@link ExternalRef}s (objects elsewhere); many-valued features as unmodifiable lists.
 */
public final class Rev implements CDORevision {
	public enum Kind {
		OBJECT, FOLDER, RESOURCE, ROOT
	}

	/** A reference to an object outside the repository: its URI and class. */
	public static final class ExternalRef {
		public final URI uri;

		public final EClass eClass;

		public ExternalRef(URI uri, EClass eClass) {
			this.uri = uri;
			this.eClass = eClass;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ExternalRef && ((ExternalRef) obj).uri.equals(uri);
		}

		@Override
		public int hashCode() {
			return uri.hashCode();
		}
	}

	private final CDOID id;

	private final Kind kind;

	private final EClass eClass;

	private final int version;

	private final String name;

	private final CDOID containerID;

	private final List<CDOID> contents;

	private final Map<EStructuralFeature, Object> values;

	private final CDOBranch branch;

	public Rev(CDOID id, Kind kind, EClass eClass, int version, String name, CDOID containerID, List<CDOID> contents,
			Map<EStructuralFeature, Object> values, CDOBranch branch) {
		this.id = id;
		this.kind = kind;
		this.eClass = eClass;
		this.version = version;
		this.name = name;
		this.containerID = containerID;
		this.contents = contents == null ? Collections.<CDOID> emptyList() : Collections.unmodifiableList(contents);
		this.values = values == null ? Collections.<EStructuralFeature, Object> emptyMap()
				: Collections.unmodifiableMap(new LinkedHashMap<EStructuralFeature, Object>(values));
		this.branch = branch;
	}

	public Rev withVersion(int newVersion, CDOID newContainerID) {
		return new Rev(id, kind, eClass, newVersion, name, newContainerID, contents, values, branch);
	}

	public Rev withContents(List<CDOID> newContents, int newVersion) {
		return new Rev(id, kind, eClass, newVersion, name, containerID, newContents, values, branch);
	}

	public CDOID getID() {
		return id;
	}

	public Kind getKind() {
		return kind;
	}

	public boolean isNode() {
		return kind != Kind.OBJECT;
	}

	public EClass getEClass() {
		return eClass;
	}

	public int getVersion() {
		return version;
	}

	public CDOBranch getBranch() {
		return branch;
	}

	/** For a node, its name. */
	public String getName() {
		return name;
	}

	/** For a node: its folder (the root node's id at top level). For an object: its container or resource. */
	public CDOID getContainerID() {
		return containerID;
	}

	/** For a resource: its root objects. For a folder or the root: its nodes. */
	public List<CDOID> getContents() {
		return contents;
	}

	public Map<EStructuralFeature, Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return "Rev[" + id + "v" + version + " " + (eClass != null ? eClass.getName() : kind) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
