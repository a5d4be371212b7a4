/*
 * Produces the information text for one semantic object by evaluating a template on it, with a
 * fixed HTML-like fallback when evaluation fails.
 */
package fr.brarivan.dsl.viewpoint.acceleo.ui.business.api.info;

import fr.brarivan.acceleo.ecore.factories.FactoryException;
import fr.brarivan.acceleo.gen.template.Template;
import fr.brarivan.acceleo.gen.template.eval.ENodeException;
import fr.brarivan.acceleo.gen.template.eval.LaunchManager;
import fr.brarivan.dsl.viewpoint.ViewpointPlugin;
import fr.brarivan.dsl.viewpoint.ui.tools.api.views.informationview.InformationProvider;

import org.eclipse.emf.ecore.EObject;

public class ViewPointInformationProvider implements InformationProvider {

	private EObject currentObject;

	private Template template;

	public ViewPointInformationProvider(Template template, EObject target) {
		this.template = template;
		this.currentObject = target;
	}

	public String getHTMLInformation() {
		try {
			// Each call evaluates with a new launch manager in "run" mode; ENodeException and
			// FactoryException are logged as errors rather than thrown, and control then falls
			// through to the fallback.
			return template.evaluateAsString(currentObject, LaunchManager.create("run", false));
		} catch (ENodeException e) {
			ViewpointPlugin.getDefault().error("Error evaluating info script", e);
		} catch (FactoryException e) {
			ViewpointPlugin.getDefault().error("Error evaluating info script", e);
		}
		// The fallback is a form with a blue "DDiagram element" heading followed by the fully
		// qualified runtime class name of the target object.
		StringBuffer buf = new StringBuffer();
		buf.append("<form> <p><span color=\"blue\">DDiagram element</span></p>");
		buf.append("<p>");
		buf.append(currentObject.getClass().getName());
		buf.append("</p>");
		buf.append("</form>");
		return buf.toString();
	}
}
