package fr.brarivan.traceability.phantom.connector.generation;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.AbstractTraceabilityPhantom;
import fr.brarivan.traceability.phantom.internal.PhantomPlugin;
import fr.brarivan.traceability.phantom.provider.global.MetatypesOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Answers region queries on one generated file. Model and template paths are stored encoded in the
 * maps. Public methods take and return decoded paths and translate them through
 * PathRegistryPhantomProvider for the containing project.
 */
public abstract class AbstractGenerationPhantom extends AbstractTraceabilityPhantom {

	private static final long serialVersionUID = 7357845144865752993L;
	
	/**
	 * Description of the mappings between EObject URI fragments and positions in the generated
	 * file.
	 */
	protected EObjectURIFragment2RegionMap eObjectUriFragments2region;

	/**
	 * Description of the mappings between generator URI fragments and positions in the generated
	 * file.
	 */
	protected GeneratorURIFragment2RegionMap generatorURIFragment2region;

	/**
	 * Description of the mappings between EClass and positions in the generated file.
	 */
	protected Metatype2RegionMap metatype2region;

	protected Set<String> metatypes;

	/**
	 * Content of the generated file
	 */
	protected String generatedFileContent;

	/**
	 * @return the metatypes list
	 */
	public Set<String> getMetatypes() {
		return this.metatypes;
	}

	/**
	 * @param newMetatypes
	 *            the list of metatypes
	 */
	public void setMetatypes(Set<String> newMetatypes) {
		this.metatypes = newMetatypes;
	}

	/**
	 * @return the generated file content
	 */
	public String getGeneratedFileContent() {
		return generatedFileContent;
	}

	/**
	 * @param uriFragment
	 *            URI fragment of the EObject, with its decoded model path
	 * @return the regions produced by that EObject in the generated file
	 */
	public Collection<Region> getRegionsForEObjectURIFragment(String uriFragment) {
		// The model path is treated as a prefix of the fragment: it is replaced by its encoded
		// form and the rest is kept. For example, with a 9-character model path, the result is the
		// encoded path followed by uriFragment.substring(9).
		String uri = uriFragment;
		String modelPath = TraceabilityURIUtil.getModelPathFromFullURI(uriFragment);
		if (modelPath != null) {
			final IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(containingProjectName);
			String encodedPath = PathRegistryPhantomProvider.getDefault()
					.encodeAndRegisterAsModel(project, modelPath);
			// If no encoded form is returned, the fragment is looked up unchanged.
			if (encodedPath != null) {
				uri = encodedPath + uri.substring(modelPath.length());
			}
		}
		return getRegionsForEObjectURIFragmentEncoded(uri);
	}

	private Collection<Region> getRegionsForEObjectURIFragmentEncoded(String uriFragmentEncoded) {
		Collection<Region> regions = eObjectUriFragments2region.getRegions(uriFragmentEncoded);
		// Never returns null: a fragment without regions gives an empty read-only collection.
		if (regions == null) {
			regions = new ArrayList<Region>();
		}
		return Collections.unmodifiableCollection(regions);
	}

	/**
	 * @param eClassName
	 *            name of the EClass
	 * @return the regions produced by instances of that EClass in the generated file
	 */
	public Collection<Region> getRegionsForEClassName(String eClassName) {
		Collection<Region> regions = metatype2region.getRegions(eClassName);
		if (regions == null) {
			regions = new ArrayList<Region>();
		}
		return Collections.unmodifiableCollection(regions);
	}

	/**
	 * @param uriFragment
	 *            URI fragment in the template, with its decoded path
	 * @return the regions produced by that template part in the generated file
	 */
	public Collection<Region> getRegionsForTemplateURIFragment(String uriFragment) {
		String uri = uriFragment;
		String templatePath = TraceabilityURIUtil.getPathFromURI(uri);
		if (templatePath != null) {
			final IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(containingProjectName);
			String encodedPath = PathRegistryPhantomProvider.getDefault().encodeAndRegisterAsText(
					project, templatePath);
			if (encodedPath != null) {
				// The template path prefix is replaced by its encoded form, and the position part
				// of the fragment is kept as is.
				uri = encodedPath + uri.substring(templatePath.length());
			}
		}
		return getPositionsForModuleURIFragmentEncoded(uri);
	}

	/**
	 * Finds the generator fragment whose template position encloses the position in the given
	 * fragment, and returns that fragment's output regions. When several enclose it, the last one
	 * in the set's iteration order wins.
	 */
	private Collection<Region> getPositionsForModuleURIFragmentEncoded(String uriFragmentEncoded) {
		Collection<Region> regions = null;
		Region fromURI = TraceabilityURIUtil.getPositionFromURI(uriFragmentEncoded);
		Set<String> allGeneratorURIFragments = generatorURIFragment2region
				.getAllGeneratorURIFragments();
		for (String fragment : allGeneratorURIFragments) {
			Region region = TraceabilityURIUtil.getPositionFromURI(fragment);
			// Enclosing means start <= start and end >= end. For example, template range 10..50
			// encloses 12..20 but not 5..20.
			if (region.b() <= fromURI.b() && region.e() >= fromURI.e()) {
				regions = generatorURIFragment2region.getRegions(fragment);
			}
		}
		if (regions == null) {
			regions = new ArrayList<Region>();
		}
		return Collections.unmodifiableCollection(regions);
	}

	/**
	 * @param region
	 *            region in the generated file
	 * @return the decoded URI fragment of the EObject that produced the region, or an empty String
	 */
	public String getEObjectURIFragmentAt(Region region) {
		return getEObjectURIFragmentAt(region, true);
	}

	/**
	 * Returns the fragment of a region that fully contains the query, and the last such region
	 * iterated wins. With decodeURI false the encoded path is kept, so the result can be fed back
	 * into eObjectUriFragments2region.
	 */
	private String getEObjectURIFragmentAt(Region region, boolean decodeURI) {
		String result = ""; //$NON-NLS-1$
		final Set<Region> regions = eObjectUriFragments2region.getAllRegions();
		Iterator<Region> iterator = regions.iterator();
		while (iterator.hasNext()) {
			Region regionTemp = iterator.next();
			// Full containment: a stored region 100..200 matches the query 120..150.
			if (regionTemp.b() <= region.b() && region.e() <= regionTemp.e()) {
				result = eObjectUriFragments2region.getEObjectURIFragment(regionTemp);
			}
		}
		// if not found, try start position
		if ("".equals(result)) { //$NON-NLS-1$
			iterator = regions.iterator();
			while (iterator.hasNext()) {
				Region regionTemp = iterator.next();
				if (regionTemp.b() <= region.b() && region.b() <= regionTemp.e()) {
					result = eObjectUriFragments2region.getEObjectURIFragment(regionTemp);
				}
			}

		}
		if (!"".equals(result) && decodeURI) { //$NON-NLS-1$
			String modelPath = TraceabilityURIUtil.getModelPathFromFullURI(result);
			if (modelPath != null) {
				final IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(containingProjectName);
				String decodedPath = PathRegistryPhantomProvider.getDefault().decode(project,
						modelPath);
				if (decodedPath != null) {
					result = decodedPath + result.substring(modelPath.length());
				}
			}
		}
		return result;
	}

	/**
	 * @return the URI fragments of all EObjects that contributed to the generated file
	 */
	public Collection<String> getAllEObjectURIFragments() {
		// Returns a new modifiable list with one entry per stored fragment, decoded where the
		// registry knows the model path.
		Set<String> allEObjectURIFragments = eObjectUriFragments2region.getAllEObjectURIFragments();
		final List<String> list = new ArrayList<String>(allEObjectURIFragments.size());
		String decodedPath;
		for (String eObjectURIFragment : allEObjectURIFragments) {
			String uri = eObjectURIFragment;
			String modelPath = TraceabilityURIUtil.getModelPathFromFullURI(eObjectURIFragment);
			if (modelPath != null) {
				final IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(containingProjectName);
				decodedPath = PathRegistryPhantomProvider.getDefault().decode(project, modelPath);
				if (decodedPath != null) {
					uri = decodedPath + eObjectURIFragment.substring(modelPath.length());
				}
			}
			list.add(uri);
		}
		return list;
	}

	/**
	 * @param region
	 *            region in the generated file
	 * @return the decoded generator URI fragment that produced the region, or an empty String
	 */
	public String getGeneratorEObjectURIFragmentAt(Region region) {
		return getGeneratorEObjectURIFragmentAt(region, true);
	}

	/**
	 * Unlike the EObject lookup, this stops at the first fully containing region and has no
	 * start-position fallback. It returns an empty String, never null, when nothing matches.
	 */
	private String getGeneratorEObjectURIFragmentAt(Region region, boolean decodeURI) {
		String result = null;
		final Set<Region> regions = generatorURIFragment2region.getAllRegions();
		Iterator<Region> iterator = regions.iterator();
		boolean found = false;
		while (iterator.hasNext() && !found) {
			Region regionTemp = iterator.next();
			if (regionTemp.b() <= region.b() && region.e() <= regionTemp.e()) {
				result = generatorURIFragment2region.getGeneratorURIFragment(regionTemp);
				found = true;
			}
		}
		if (result != null && decodeURI) {
			String templatePath = TraceabilityURIUtil.getPathFromURI(result);
			if (templatePath != null) {
				final IProject project = ResourcesPlugin.getWorkspace().getRoot()
						.getProject(containingProjectName);
				String decodedPath = PathRegistryPhantomProvider.getDefault().decode(project,
						templatePath);
				if (decodedPath != null) {
					result = decodedPath + result.substring(templatePath.length());
				}
			}
		}
		if (result == null) {
			return ""; //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * @param region
	 *            region in the generated file
	 * @return the region produced by the EObject found at that region, or
	 *         {@link Region#NOT_FOUND}
	 */
	public Region getEObjectRange(Region region) {
		// Works on the encoded fragment so that it matches the map keys directly. Among that
		// EObject's regions it prefers the last one fully containing the query, and otherwise the
		// last one containing the query's start.
		Region r = Region.NOT_FOUND;
		String uriFragmentEncoded = getEObjectURIFragmentAt(region, false);
		Collection<Region> regions = getRegionsForEObjectURIFragmentEncoded(uriFragmentEncoded);
		for (Region regionTemp : regions) {
			if (regionTemp.b() <= region.b() && region.e() <= regionTemp.e()) {
				r = regionTemp;
			}
		}
		if (Region.NOT_FOUND.equals(r)) {
			for (Region regionTemp : regions) {
				if (regionTemp.b() <= region.b() && region.b() <= regionTemp.e()) {
					r = regionTemp;
				}
			}
		}
		return r;
	}

	/**
	 * @param region
	 *            region in the generated file
	 * @return the first template region lying within the given region, or
	 *         {@link Region#NOT_FOUND}
	 */
	public Region getTemplateRange(Region region) {
		String uriFragmentEncoded = getGeneratorEObjectURIFragmentAt(region, false);
		Collection<Region> regions = getPositionsForModuleURIFragmentEncoded(uriFragmentEncoded);
		for (Region regionTemp : regions) {
			// The containment test is reversed here: the template region must lie inside the
			// query, so the query 0..100 accepts 10..20. The first such region in iteration order
			// is returned.
			if (regionTemp.b() >= region.b() && regionTemp.e() <= region.e()) {
				return regionTemp;
			}
		}
		return Region.NOT_FOUND;
	}

	/**
	 * Records this file's metatypes with the shared provider. A CoreException is logged and not
	 * thrown.
	 */
	protected void registerMetatypesMapping(IFile outputFile) {
		try {
			MetatypesOutputsPhantomProvider.getDefault().add(metatypes, outputFile,
					new NullProgressMonitor());
		} catch (CoreException e) {
			PhantomPlugin.log(e, true);
		}
	}
	
}
