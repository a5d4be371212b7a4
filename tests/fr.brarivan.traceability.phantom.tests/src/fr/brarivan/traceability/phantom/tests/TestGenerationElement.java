/*
 * Builds, for the tests, one traceability element that maps a single model object and a single
 * template region to the whole text of a generated file. The constructor registers the three files
 * with the path registry to get their codes, and derives the object and template fragment IDs from
 * those codes. It then fills every inherited map and set the abstract element expects, each
 * pointing at the same full-file region. It ends by registering the generator and input mappings
 * for the generated file, and the getters hand the stored content and IDs on to
 * TestGenerationPhantom.
 */
package fr.brarivan.traceability.phantom.tests;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationElement;
import fr.brarivan.traceability.phantom.connector.generation.EObjectURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.GeneratorURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.Metatype2RegionMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.util.LinkedHashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Traceability element of the tests' own phantom kind: one model object, through one template
 * region, produced the whole generated file. Built the way a connector builds its element.
 */
public class TestGenerationElement extends AbstractGenerationElement {

	private final String content;

	private final String encodedGeneratedFilePath;

	private final String eObjectID;

	private final String templateID;

	public TestGenerationElement(IFile generatedFile, EObject source, IFile template, Region templateRegion) {
		final IProject project = generatedFile.getProject();
		final PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();
		// The generated file and the template are registered as text and the model's resource as a
		// model; the returned codes, not the paths, are what every fragment ID below is built
		// from.
		encodedGeneratedFilePath = registry.encodeAndRegisterAsText(project, encodedID(generatedFile));
		final String modelCode = registry.encodeAndRegisterAsModel(project, encodedID(source.eResource()));
		final String templateCode = registry.encodeAndRegisterAsText(project, encodedID(template));
		eObjectID = encodedElement(modelCode, source);
		templateID = encodedElement(templateCode, templateRegion.b(), templateRegion.e());

		content = ResourcesUtil.getFileContent(generatedFile);
		// One region spans the entire content: for a 10-character file such as "class A {}" it is
		// Region(0, 10), and every map below points at it.
		final Region output = new Region(0, content.length());
		eObjectUriFragments2region = new EObjectURIFragment2RegionMap();
		eObjectUriFragments2region.put(eObjectID, output);
		generatorURIFragment2region = new GeneratorURIFragment2RegionMap();
		generatorURIFragment2region.put(templateID, output);
		metatypes = new LinkedHashSet<String>();
		metatype2region = new Metatype2RegionMap();
		// The object's own class comes first, then all its supertypes; the LinkedHashSet keeps
		// that order and drops a supertype reached twice, so the region map below gets one entry
		// per distinct metatype.
		metatypes.add(TraceabilityEcoreUtil.getQualifiedName(source.eClass()));
		for (EClass superType : source.eClass().getEAllSuperTypes()) {
			metatypes.add(TraceabilityEcoreUtil.getQualifiedName(superType));
		}
		for (String metatype : metatypes) {
			metatype2region.put(metatype, output);
		}
		models = new LinkedHashSet<String>();
		models.add(modelCode);
		generators = new LinkedHashSet<String>();
		generators.add(templateCode);

		// LinkedHashMultimap keys each code to its fragment IDs in insertion order, with one pair
		// each here.
		final Multimap<String, String> generator2fragments = LinkedHashMultimap.create();
		generator2fragments.put(templateCode, templateID);
		registerGeneratorMapping(generator2fragments, generatedFile);
		final Multimap<String, String> model2fragments = LinkedHashMultimap.create();
		model2fragments.put(modelCode, eObjectID);
		registerInputMapping(model2fragments, generatedFile);
	}

	@Override
	public String getContent() {
		return content;
	}

	public String getEncodedGeneratedFilePath() {
		return encodedGeneratedFilePath;
	}

	public String getEObjectID() {
		return eObjectID;
	}

	public String getTemplateID() {
		return templateID;
	}
}
