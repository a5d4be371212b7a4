/*
 * Generation element for one generated file: its whole content is mapped as a single region both
 * to the source model element and to a region of the template. The constructor registers codes for
 * the generated file, the model and the template in the default path registry, fills the inherited
 * maps and sets, then registers the generator and input mappings under the generated file. The
 * content is read once at construction, so later edits to the file are not seen.
 */
package fr.brarivan.traceability.ui.tests;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.phantom.connector.generation.AbstractGenerationElement;
import fr.brarivan.traceability.phantom.connector.generation.EObjectURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.GeneratorURIFragment2RegionMap;
import fr.brarivan.traceability.phantom.connector.generation.Metatype2RegionMap;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;

import java.util.LinkedHashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

/**
 * What a connector hands over for one generated file: the model object and the template region
 * that produced the whole file.
 */
public class UITestElement extends AbstractGenerationElement {

	/**
	 * Read once in the constructor; its length bounds the whole-file region.
	 */
	private final String content;

	private final String generatedCode;

	public UITestElement(IFile generated, EObject source, IFile template, Region templateRegion) {
		PathRegistryPhantomProvider registry = PathRegistryPhantomProvider.getDefault();
		// The generated file is registered as text, its model as a model, and the template as
		// text, all within the generated file's project.
		generatedCode = registry.encodeAndRegisterAsText(generated.getProject(), encodedID(generated));
		String modelCode = registry.encodeAndRegisterAsModel(generated.getProject(), encodedID(source.eResource()));
		String templateCode = registry.encodeAndRegisterAsText(generated.getProject(), encodedID(template));
		// sourceID pairs the model code with the element, templateID pairs the template code with
		// the region bounds b and e.
		String sourceID = encodedElement(modelCode, source);
		String templateID = encodedElement(templateCode, templateRegion.b(), templateRegion.e());
		content = ResourcesUtil.getFileContent(generated);

		// One region spans the whole file: for "class B {}" that is 0..10.
		Region whole = new Region(0, content.length());
		eObjectUriFragments2region = new EObjectURIFragment2RegionMap();
		eObjectUriFragments2region.put(sourceID, whole);
		generatorURIFragment2region = new GeneratorURIFragment2RegionMap();
		generatorURIFragment2region.put(templateID, whole);
		// No metatypes are recorded, so both metatype collections stay empty.
		metatypes = new LinkedHashSet<String>();
		metatype2region = new Metatype2RegionMap();
		models = new LinkedHashSet<String>();
		models.add(modelCode);
		generators = new LinkedHashSet<String>();
		generators.add(templateCode);

		Multimap<String, String> templateFragments = LinkedHashMultimap.create();
		templateFragments.put(templateCode, templateID);
		// Registers the template fragment under the generated file.
		registerGeneratorMapping(templateFragments, generated);
		// the model element by its fragment alone, as the Acceleo connector records it
		Multimap<String, String> modelFragments = LinkedHashMultimap.create();
		modelFragments.put(modelCode, source.eResource().getURIFragment(source));
		registerInputMapping(modelFragments, generated);
	}

	@Override
	public String getContent() {
		return content;
	}

	/**
	 * Registry code of the generated file, obtained when the constructor registered it as text.
	 */
	public String getGeneratedCode() {
		return generatedCode;
	}
}
