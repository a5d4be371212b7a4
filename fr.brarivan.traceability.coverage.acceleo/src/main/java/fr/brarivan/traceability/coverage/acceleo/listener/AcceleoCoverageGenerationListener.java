/*
 * Feeds coverage data from Acceleo generation runs into the shared AcceleoCoveragePhantomProvider.
 * Only fileGenerated does work. For each generated region of a GeneratedFile trace, it takes the
 * module element behind that region. When that element is an OCL ASTNode, it resolves the
 * workspace file of the node's resource and records a Region built from the node's start and end
 * positions and its URI fragment. Resolved files are cached by location across calls, and the
 * other callbacks are empty.
 */
package fr.brarivan.traceability.coverage.acceleo.listener;

import fr.brarivan.traceability.coverage.acceleo.listener.data.AcceleoCoveragePhantomProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.acceleo.engine.event.AcceleoTextGenerationEvent;
import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.traceability.GeneratedFile;
import org.eclipse.acceleo.traceability.GeneratedText;
import org.eclipse.acceleo.traceability.ModuleElement;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.ocl.utilities.ASTNode;

public class AcceleoCoverageGenerationListener implements IAcceleoTextGenerationListener {

	/**
	 * Cache of the workspace files resolved for each module location.
	 */
	private Map<IPath, IFile> fileForLocation = new HashMap<IPath, IFile>();

	@Override
	public void textGenerated(AcceleoTextGenerationEvent event) {
	}

	@Override
	public void filePathComputed(AcceleoTextGenerationEvent event) {

	}

	@Override
	public void fileGenerated(AcceleoTextGenerationEvent event) {
		EObject traceabilityInformation = event.getTraceabilityInformation();
		if (traceabilityInformation instanceof GeneratedFile) {
			GeneratedFile generatedFile = (GeneratedFile)traceabilityInformation;
			List<GeneratedText> generatedRegions = generatedFile.getGeneratedRegions();
			
			for(GeneratedText genText : generatedRegions){
				ModuleElement module_elem = genText.getModuleElement(); 
				EObject ast_elem = module_elem.getModuleElement();
				if (ast_elem instanceof ASTNode) {
					ASTNode elem = (ASTNode)ast_elem;
					String locationURI = elem.eResource().getURIFragment(elem);
					String device = elem.eResource().getURI().device();
					String path = elem.eResource().getURI().path();
					IPath location = null;
					// When the resource URI has a device part, it is put in front of the path so
					// the location includes it.
					if(device != null) {
						location = new Path(device+path);
					} else {
						location = new Path(path);
					}
					IFile file = fileForLocation.get(location);
					if (file == null) {
						file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
						fileForLocation.put(location, file);
					}
					
					Region tmpRegion = new Region(elem.getStartPosition(), elem.getEndPosition(), locationURI);
					AcceleoCoveragePhantomProvider.getDefault().addGeneratedRegion(file, tmpRegion);

				}
			}
		}
	}

	@Override
	public void generationEnd(AcceleoTextGenerationEvent event) {
	}

	@Override
	public boolean listensToGenerationEnd() {
		// Returns true so generationEnd calls are delivered, though that method does nothing.
		return true;
	}

}
