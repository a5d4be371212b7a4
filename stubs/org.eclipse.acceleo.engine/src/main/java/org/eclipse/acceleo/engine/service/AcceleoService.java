// Stand-in for Acceleo's AcceleoService (org.eclipse.acceleo.engine, not served on Maven Central): runs
// a module's template over a model: the template is applied to the model element given and to every
// element it contains whose type is the template parameter's type (or a subtype of it). Listeners added
// with addStaticListener are told of every generation, beside the service's own.
package org.eclipse.acceleo.engine.service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.acceleo.engine.event.AcceleoTextGenerationEvent;
import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.engine.generation.strategy.DefaultStrategy;
import org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy;
import org.eclipse.acceleo.engine.internal.Evaluation;
import org.eclipse.acceleo.model.mtl.Module;
import org.eclipse.acceleo.model.mtl.Template;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The generation service.
 */
public class AcceleoService {

	private final IAcceleoGenerationStrategy strategy;

	/** The listeners told of the generations of every service. */
	private static final List<IAcceleoTextGenerationListener> STATIC_LISTENERS = new ArrayList<IAcceleoTextGenerationListener>();

	private final List<IAcceleoTextGenerationListener> listeners = new ArrayList<IAcceleoTextGenerationListener>();

	/**
	 * @param strategy
	 *            where generated files are written; null for in place
	 */
	public AcceleoService(IAcceleoGenerationStrategy strategy) {
		if (strategy == null) {
			this.strategy = new DefaultStrategy();
		} else {
			this.strategy = strategy;
		}
	}

	/**
	 * @param listener
	 *            a listener told of the text events of the generations of this service
	 */
	public void addListener(IAcceleoTextGenerationListener listener) {
		listeners.add(listener);
	}

	/**
	 * @param listener
	 *            a listener told of the text events of every generation, until removed
	 */
	public static void addStaticListener(IAcceleoTextGenerationListener listener) {
		STATIC_LISTENERS.add(listener);
	}

	/**
	 * @param listener
	 *            a listener added by {@link #addStaticListener(IAcceleoTextGenerationListener)}
	 */
	public static void removeStaticListener(IAcceleoTextGenerationListener listener) {
		STATIC_LISTENERS.remove(listener);
	}

	/**
	 * Applies a template to a model.
	 * 
	 * @param module
	 *            the module
	 * @param templateName
	 *            the name of the template of the module
	 * @param model
	 *            the model element the generation starts from
	 * @param arguments
	 *            the generation arguments (not used by the stand-in's templates)
	 * @param generationRoot
	 *            the target folder
	 * @param monitor
	 *            the progress monitor
	 * @return the content of each written file by absolute path
	 * @throws IOException
	 *             if the template is unknown, cannot be evaluated or a file cannot be written
	 */
	public Map<String, String> doGenerate(Module module, String templateName, EObject model,
			List<? extends Object> arguments, File generationRoot, Monitor monitor) throws IOException {
		Template template = module.getTemplate(templateName);
		if (template == null) {
			throw new IOException("template " + templateName + " not found in module " + module.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		List<IAcceleoTextGenerationListener> notified = new ArrayList<IAcceleoTextGenerationListener>(STATIC_LISTENERS);
		notified.addAll(listeners);
		Evaluation evaluation = new Evaluation(module, strategy, notified, generationRoot);
		List<EObject> elements = new ArrayList<EObject>();
		elements.add(model);
		for (Iterator<EObject> it = model.eAllContents(); it.hasNext();) {
			elements.add(it.next());
		}
		for (EObject element : elements) {
			if (monitor != null && monitor.isCanceled()) {
				break;
			}
			if (isOfType(element.eClass(), template.getParameterType())) {
				Map<String, Object> variables = new java.util.HashMap<String, Object>();
				variables.put(template.getParameterName(), element);
				evaluation.evaluate(template.getBody(), variables, element);
			}
		}
		AcceleoTextGenerationEvent end = new AcceleoTextGenerationEvent(null, module, model, null);
		for (IAcceleoTextGenerationListener listener : notified) {
			if (listener.listensToGenerationEnd()) {
				listener.generationEnd(end);
			}
		}
		return evaluation.getResult();
	}

	private static boolean isOfType(EClass eClass, String typeName) {
		String simpleName = typeName.substring(typeName.lastIndexOf(':') + 1);
		if ("EObject".equals(simpleName) || simpleName.equals(eClass.getName())) { //$NON-NLS-1$
			return true;
		}
		for (EClass superType : eClass.getEAllSuperTypes()) {
			if (simpleName.equals(superType.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Forgets what the evaluations of this service kept; the stand-in keeps nothing between them.
	 */
	public void clearCaches() {
		// each doGenerate works on its own evaluation
	}
}
