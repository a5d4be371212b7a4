// Stand-in for GMF's GMFResourceFactory (the diagram runtime's EMF layer, not served on Maven
// Central): makes GMFResources and gives the default options to load and save them.
package org.eclipse.gmf.runtime.emf.core.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class GMFResourceFactory extends XMIResourceFactoryImpl {

	private static final Map<Object, Object> LOAD_OPTIONS = new HashMap<Object, Object>();

	private static final Map<Object, Object> SAVE_OPTIONS = new HashMap<Object, Object>();

	static {
		LOAD_OPTIONS.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
		LOAD_OPTIONS.put(XMLResource.OPTION_LAX_FEATURE_PROCESSING, Boolean.TRUE);
		SAVE_OPTIONS.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
		SAVE_OPTIONS.put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.FALSE);
		SAVE_OPTIONS.put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
	}

	public static Map<Object, Object> getDefaultLoadOptions() {
		return LOAD_OPTIONS;
	}

	public static Map<Object, Object> getDefaultSaveOptions() {
		return SAVE_OPTIONS;
	}

	@Override
	public Resource createResource(URI uri) {
		GMFResource resource = new GMFResource(uri);
		resource.getDefaultLoadOptions().putAll(LOAD_OPTIONS);
		resource.getDefaultSaveOptions().putAll(SAVE_OPTIONS);
		return resource;
	}
}
