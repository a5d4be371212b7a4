// Stand-in for Acceleo's template evaluation (org.eclipse.acceleo.engine, not served on Maven
// Central): applies one template to one model element, writes the files its file blocks name through
// the generation strategy, traces every region of each file back to the module element and the model
// element that produced it, and tells the listeners.
package org.eclipse.acceleo.engine.internal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.acceleo.engine.event.AcceleoTextGenerationEvent;
import org.eclipse.acceleo.engine.event.IAcceleoTextGenerationListener;
import org.eclipse.acceleo.engine.generation.strategy.IAcceleoGenerationStrategy;
import org.eclipse.acceleo.model.mtl.Expression;
import org.eclipse.acceleo.model.mtl.FileBlock;
import org.eclipse.acceleo.model.mtl.ForBlock;
import org.eclipse.acceleo.model.mtl.Module;
import org.eclipse.acceleo.model.mtl.MtlNode;
import org.eclipse.acceleo.model.mtl.TextBlock;
import org.eclipse.acceleo.traceability.GeneratedFile;
import org.eclipse.acceleo.traceability.GeneratedText;
import org.eclipse.acceleo.traceability.InputElement;
import org.eclipse.acceleo.traceability.ModelFile;
import org.eclipse.acceleo.traceability.ModuleFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * One generation run of a service: its traces and the files being written.
 */
public class Evaluation {

	/** A file being generated: its text and its trace. */
	private static final class OpenFile {
		private final File file;

		private final StringBuilder content = new StringBuilder();

		private final GeneratedFile trace;

		OpenFile(File file) {
			this.file = file;
			this.trace = new GeneratedFile(file.getAbsolutePath());
		}
	}

	private final IAcceleoGenerationStrategy strategy;

	private final List<IAcceleoTextGenerationListener> listeners;

	private final File targetFolder;

	private final ModuleFile moduleFile;

	private final Map<Resource, ModelFile> modelFiles = new HashMap<Resource, ModelFile>();

	private final Deque<OpenFile> openFiles = new ArrayDeque<OpenFile>();

	private final Map<String, String> result = new HashMap<String, String>();

	/** The model element an expression last read a feature of. */
	private EObject lastSource;

	/**
	 * @param module
	 *            the module evaluated
	 * @param strategy
	 *            where files are written
	 * @param listeners
	 *            the listeners told of the text events
	 * @param targetFolder
	 *            the folder file names are relative to
	 */
	public Evaluation(Module module, IAcceleoGenerationStrategy strategy,
			List<IAcceleoTextGenerationListener> listeners, File targetFolder) {
		this.strategy = strategy;
		this.listeners = listeners;
		this.targetFolder = targetFolder;
		String modulePath = ""; //$NON-NLS-1$
		if (module.eResource() != null) {
			modulePath = module.eResource().getURI().toString();
		}
		this.moduleFile = new ModuleFile(modulePath);
	}

	/**
	 * @return the content of every written file, by absolute path
	 */
	public Map<String, String> getResult() {
		return result;
	}

	/**
	 * Evaluates a body with the given variables.
	 * 
	 * @param body
	 *            the elements evaluated in order
	 * @param variables
	 *            the variables in scope
	 * @param self
	 *            the model element the body is evaluated for
	 * @throws IOException
	 *             if a file cannot be written or an expression cannot be evaluated
	 */
	public void evaluate(List<MtlNode> body, Map<String, Object> variables, EObject self) throws IOException {
		for (MtlNode node : body) {
			if (node instanceof TextBlock) {
				append(node, self, ((TextBlock)node).getText());
			} else if (node instanceof Expression) {
				lastSource = self;
				String text = asText(evaluate((Expression)node, variables));
				append(node, lastSource, text);
			} else if (node instanceof ForBlock) {
				ForBlock forBlock = (ForBlock)node;
				for (Object element : asCollection(evaluate(forBlock.getExpression(), variables))) {
					Map<String, Object> scope = new HashMap<String, Object>(variables);
					scope.put(forBlock.getVariableName(), element);
					EObject elementSelf = self;
					if (element instanceof EObject) {
						elementSelf = (EObject)element;
					}
					evaluate(forBlock.getBody(), scope, elementSelf);
				}
			} else if (node instanceof FileBlock) {
				generateFile((FileBlock)node, variables, self);
			}
		}
	}

	private void generateFile(FileBlock block, Map<String, Object> variables, EObject self) throws IOException {
		String fileName = asText(evaluate(block.getExpression(), variables));
		File target = strategy.getTargetFile(new File(targetFolder, fileName));
		OpenFile openFile = new OpenFile(target != null ? target : new File(targetFolder, fileName));
		fire(new AcceleoTextGenerationEvent(openFile.file.getPath(), block, self, openFile.trace), 1);
		openFiles.push(openFile);
		try {
			evaluate(block.getBody(), variables, self);
		} finally {
			openFiles.pop();
		}
		if (target != null) {
			File parent = target.getAbsoluteFile().getParentFile();
			if (!parent.exists() && !parent.mkdirs()) {
				throw new IOException("folder " + parent + " couldn't be created."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			String content = openFile.content.toString();
			Files.write(target.toPath(), content.getBytes(charset()));
			result.put(target.getAbsolutePath(), content);
			fire(new AcceleoTextGenerationEvent(content, block, self, openFile.trace), 2);
		}
	}

	private static Charset charset() {
		return StandardCharsets.UTF_8;
	}

	private void append(MtlNode node, EObject source, String text) {
		OpenFile openFile = openFiles.peek();
		if (openFile == null || text.isEmpty()) {
			// text outside of any file block is not written anywhere
			return;
		}
		int start = openFile.content.length();
		openFile.content.append(text);
		InputElement inputElement = null;
		if (source != null && source.eResource() != null) {
			Resource resource = source.eResource();
			ModelFile modelFile = modelFiles.get(resource);
			if (modelFile == null) {
				modelFile = new ModelFile(resource.getURI().toString());
				modelFiles.put(resource, modelFile);
			}
			inputElement = modelFile.getInputElement(source);
		}
		GeneratedText region = new GeneratedText(start, openFile.content.length(), moduleFile
				.getModuleElement(node), inputElement);
		openFile.trace.addGeneratedRegion(region);
		fire(new AcceleoTextGenerationEvent(text, node, source, region), 0);
	}

	/**
	 * Tells the listeners of an event.
	 * 
	 * @param event
	 *            the event
	 * @param kind
	 *            0 text generated, 1 file path computed, 2 file generated
	 */
	private void fire(AcceleoTextGenerationEvent event, int kind) {
		for (IAcceleoTextGenerationListener listener : listeners) {
			if (kind == 0) {
				listener.textGenerated(event);
			} else if (kind == 1) {
				listener.filePathComputed(event);
			} else {
				listener.fileGenerated(event);
			}
		}
	}

	private Object evaluate(Expression expression, Map<String, Object> variables) throws IOException {
		if (expression.getTerms().size() == 1) {
			return evaluate(expression.getTerms().get(0), variables);
		}
		StringBuilder text = new StringBuilder();
		for (Expression.Term term : expression.getTerms()) {
			text.append(asText(evaluate(term, variables)));
		}
		return text.toString();
	}

	private Object evaluate(Expression.Term term, Map<String, Object> variables) throws IOException {
		if (term.getLiteral() != null) {
			return term.getLiteral();
		}
		if (!variables.containsKey(term.getVariable())) {
			throw new IOException("unknown variable " + term.getVariable()); //$NON-NLS-1$
		}
		Object value = variables.get(term.getVariable());
		for (String featureName : term.getFeatures()) {
			value = navigate(value, featureName);
		}
		return value;
	}

	private Object navigate(Object value, String featureName) throws IOException {
		if (value instanceof Collection<?>) {
			List<Object> values = new ArrayList<Object>();
			for (Object element : (Collection<?>)value) {
				Object navigated = navigate(element, featureName);
				if (navigated instanceof Collection<?>) {
					values.addAll((Collection<?>)navigated);
				} else if (navigated != null) {
					values.add(navigated);
				}
			}
			return values;
		} else if (value instanceof EObject) {
			EObject eObject = (EObject)value;
			EStructuralFeature feature = eObject.eClass().getEStructuralFeature(featureName);
			if (feature == null) {
				throw new IOException("unknown feature " + featureName + " of " + eObject.eClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			lastSource = eObject;
			return eObject.eGet(feature);
		}
		return null;
	}

	private static Collection<?> asCollection(Object value) {
		if (value instanceof Collection<?>) {
			return (Collection<?>)value;
		}
		List<Object> values = new ArrayList<Object>();
		if (value != null) {
			values.add(value);
		}
		return values;
	}

	private static String asText(Object value) {
		if (value instanceof Collection<?>) {
			StringBuilder text = new StringBuilder();
			for (Object element : (Collection<?>)value) {
				text.append(asText(element));
			}
			return text.toString();
		}
		if (value == null) {
			return ""; //$NON-NLS-1$
		}
		return String.valueOf(value);
	}
}
