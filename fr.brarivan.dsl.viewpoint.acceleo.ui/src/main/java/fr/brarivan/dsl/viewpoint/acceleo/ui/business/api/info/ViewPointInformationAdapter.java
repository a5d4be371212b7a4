/*
 * Adapts diagram edit parts and diagram elements to an InformationProvider whose HTML comes from a
 * template script. getAdapter resolves an edit part to its semantic element, takes that element's
 * target, and walks the parent diagram's information sections in order. For each section,
 * getInformationProvider builds a script through getScriptFile, and getFirstTemplateForEObject
 * then picks the root template for the target. The first section that yields a template wins. The
 * Acceleo preferred class loader is set to the target before this search starts.
 */
package fr.brarivan.dsl.viewpoint.acceleo.ui.business.api.info;

import fr.brarivan.acceleo.ecore.factories.FactoryException;
import fr.brarivan.acceleo.gen.template.Template;
import fr.brarivan.acceleo.gen.template.TemplateSyntaxExceptions;
import fr.brarivan.acceleo.gen.template.eval.ENodeException;
import fr.brarivan.acceleo.gen.template.scripts.SpecificScript;
import fr.brarivan.acceleo.tools.classloaders.AcceleoClassLoader;
import fr.brarivan.dsl.common.tools.api.resource.FileProvider;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.DSemanticDecorator;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.description.audit.InformationSection;
import fr.brarivan.dsl.viewpoint.description.audit.TemplateInformationSection;
import fr.brarivan.dsl.viewpoint.ui.tools.api.views.informationview.InformationProvider;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;

public class ViewPointInformationAdapter implements IAdapterFactory {

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Any other adapter type gives null, which matches the single type declared by
		// getAdapterList.
		if (adapterType == InformationProvider.class) {
			Object adaptObject = adaptableObject;
			// An edit part is replaced by its semantic element, so both edit parts and model
			// objects can be adapted.
			if (adaptableObject instanceof IGraphicalEditPart) {
				adaptObject = ((IGraphicalEditPart) adaptableObject).resolveSemanticElement();
			}
			if (adaptObject instanceof DDiagramElement) {
				EObject target = ((DSemanticDecorator) adaptObject).getTarget();
				AcceleoClassLoader.setPreferredLoader(target);
				DDiagram diagram = ((DDiagramElement) adaptObject).getParentDiagram();
				// With no diagram, target or description there are no sections to try, so the
				// method falls through to null.
				if (diagram != null && target != null && diagram.getDescription() != null) {
					final Iterator<InformationSection> it = diagram.getDescription().getInformationSections()
							.iterator();
					while (it.hasNext()) {
						final InformationSection infoSec = it.next();
						final ViewPointInformationProvider prov = getInformationProvider(infoSec, target);
						// Returning here leaves the preferred loader set to the target; the reset
						// to null below runs only when no section produced a provider.
						if (prov != null)
							return prov;
					}
				}
				AcceleoClassLoader.setPreferredLoader(null);
			}
		}
		return null;
	}

	private ViewPointInformationProvider getInformationProvider(InformationSection infoSec,
			EObject target) {
		// A section that is not a template section, or whose template path resolves to no file,
		// gives null so the caller moves on to the next section.
		if (infoSec instanceof TemplateInformationSection
				&& getScriptFile((TemplateInformationSection) infoSec) != null) {
			SpecificScript script = getScriptFile((TemplateInformationSection) infoSec);
			try {
				script.reset();
			} catch (TemplateSyntaxExceptions e) {
				ViewpointPlugin.getDefault().warning("Syntax error in information template", e);
			}
			Template template = getFirstTemplateForEObject(script, target);
			if (template != null) {
				return new ViewPointInformationProvider(template, target);
			}
		}
		return null;
	}

	private Template getFirstTemplateForEObject(SpecificScript script, EObject semantic) {
		Template templ = null;
		// Runtime markers are disabled while the root template is looked up
		ENodeException.disableRuntimeMarkersFor(script);
		try {
			// On FactoryException or ENodeException the lookup gives up and null is returned,
			// while the finally block re-enables runtime markers in every case.
			templ = script.getRootTemplate(semantic, true);
		} catch (FactoryException e) {
			return templ;
		} catch (ENodeException e) {
			return templ;
		} finally {
			ENodeException.enableRuntimeMarkersFor(script);
		}
		return templ;
	}

	private SpecificScript getScriptFile(TemplateInformationSection infoSec) {
		SpecificScript script = null;
		// Gives null when the file provider cannot resolve the section's template path to a file.
		File scriptFile = FileProvider.getDefault().getFile(new Path(infoSec.getTemplatePath()));
		if (scriptFile != null) {
			script = new SpecificScript(scriptFile);
		}
		return script;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class[] { InformationProvider.class };
	}

}
