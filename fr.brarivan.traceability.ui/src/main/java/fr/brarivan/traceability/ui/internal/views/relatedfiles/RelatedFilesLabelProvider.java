/*
 * Renders entries of the related-files view. Strings are shown as they are and resources by their
 * full workspace path, while other elements use the decorated workbench label and image.
 * getStyledText adds coloured role tags (input, output, generator, linked, manual) and then, in
 * gray, the selections that the content provider's shared locator holds for the entry. The roles
 * are decided by the kind of the text. A platform:/resource URI is asked of the providers
 * directly, and a platform:/plugin URI is compared against every traceability project's
 * generators. Any other text is treated as a workspace path and checked project by project.
 * Placeholder message strings are returned unstyled.
 */
package fr.brarivan.traceability.ui.internal.views.relatedfiles;

import fr.brarivan.traceability.core.utils.Region;
import fr.brarivan.traceability.core.utils.TraceabilityURIUtil;
import fr.brarivan.traceability.phantom.connector.data.LocationCacheMap;
import fr.brarivan.traceability.phantom.provider.atomic.TraceabilityGeneratorPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.GeneratorsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.InputsOutputsPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.ManualPhantomProvider;
import fr.brarivan.traceability.phantom.provider.global.PathRegistryPhantomProvider;
import fr.brarivan.traceability.phantom.resources.PhantomResources;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.TraceabilityImageRegistry;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class RelatedFilesLabelProvider extends DecoratingLabelProvider implements IStyledLabelProvider {

	/**
	 * The length check runs before each append, so the text can exceed this limit by the length of
	 * the last selection added.
	 */
	private static final int MAXIMUM_LINE_LENGTH = 200;

	/**
	 * Default constructor
	 */
	public RelatedFilesLabelProvider() {
		super(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
	}

	/**
	 * Compute the text for the start and end offsets.
	 * 
	 * @param resource the object to explore to find the start and end as well as selection type.
	 * @return the text for the start and end of selections.
	 */
	public String computeSelectionsText(Object resource) {
		// The two leading spaces separate the selections from the role tags before them.
		final StringBuilder builder = new StringBuilder("  ");
		final Iterator<Object> selectionIterator;
		final RelatedResourcesLocator locator = RelatedFilesContentProvider.getResourceLocator();
		// Strings are looked up by their text, and any other element is cast to IResource, so
		// callers must pass one of these two types.
		if (resource instanceof String) {
			selectionIterator = locator.getSelections((String)resource).iterator();
		} else {
			selectionIterator = locator.getSelections((IResource)resource).iterator();
		}
		while (selectionIterator.hasNext() && builder.length() < MAXIMUM_LINE_LENGTH) {
			Object selection = selectionIterator.next();
			if (selection instanceof Region) {
				builder.append(selection.toString());
				// Selections are joined with ", ", and the last one is followed by two spaces. For
				// example, selections A and B give "  A, B  ". If the length limit stops the loop,
				// the text ends with ", ". Selections that are neither a Region nor a String are
				// skipped.
				if (selectionIterator.hasNext()) {
					builder.append(", ");
				} else {
					builder.append("  ");
				}
			} else if (selection instanceof String) {
				String strSelection = (String)selection;
				builder.append(strSelection);
				if (selectionIterator.hasNext()) {
					builder.append(", ");
				} else {
					builder.append("  ");
				}
			}
		}
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof String) {
			Image image = null;
			// Every String element gets the traceability toggle icon, and other elements get the
			// decorated workbench image.
			URI uri = URI.createURI((String)element);
			if (uri.isPlatformPlugin()) {
				image = TraceabilityImageRegistry.INSTANCE.getImage("images/icons/traceabilityToggle.gif");
			} else {
				image = TraceabilityImageRegistry.INSTANCE.getImage("images/icons/traceabilityToggle.gif");
			}
			return image;
		}
		Image image = super.getImage(element);
		return image;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		String label;
		if(element instanceof String) {
			label = (String)element;
		} else if (element instanceof IResource) {
			// Resources are labelled by their full workspace path, for example "/proj/src/A.java",
			// which getStyledText then parses as a path.
			label = ((IResource)element).getFullPath().toString();
		} else {
			label = super.getText(element);
		}
		return label;
	}

	/**
	 * Handle both the Input and Output.
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider#getStyledText(java.lang.Object)
	 */
	public StyledString getStyledText(Object element) {
		String text = getText(element);

		StyledString styledString = new StyledString(text);
		// The three placeholder messages are compared by text and returned without tags or
		// selections.
		if (!TraceabilityUIMessages.getString("Content.NoGeneratedFiles").equals(text) && !TraceabilityUIMessages.getString("Content.TraceabilityDisabled").equals(text) 
				&& !TraceabilityUIMessages.getString("RelatedFilesView.ActivationMessage").equals(text)) {
			boolean isInput = false;
			boolean isOutput = false;
			boolean isGenerator = false;
			boolean isManualInput = false;
			boolean isManualOutput = false;
			boolean isManualGenerator = false;
			URI uri = URI.createURI(text);
			// A platform:/resource URI is checked for input and generator roles using its full
			// text.
			if (uri.isPlatformResource()) {
				isInput = InputsOutputsPhantomProvider.getDefault().isInput(text);
				isGenerator = GeneratorsOutputsPhantomProvider.getDefault().isGenerator(text);
			} else if (uri.isPlatformPlugin()) {
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject iProject : projects) {
					try {
						if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
							Collection<String> generators = GeneratorsOutputsPhantomProvider.getDefault().getGenerators(iProject);
							Iterator<String> ite = generators.iterator();
							// The generator scan stops as soon as one generator matches, and the
							// break below then ends the project loop.
							while (ite.hasNext() && !isGenerator) {
								String genIter = ite.next();
								genIter = PathRegistryPhantomProvider.getDefault().decode(iProject, genIter);
								genIter = TraceabilityURIUtil.decodeAbsolutePath(genIter);
								URI generatorUri = URI.createURI(genIter);
								if (generatorUri.isPlatformPlugin()) {
									isGenerator = uri.equals(generatorUri);
								} else {
									// The "platform:/plugin/" prefix is stripped and matched as a
									// suffix of a workspace generator path. For example,
									// "platform:/plugin/p/gen.mtl" becomes "p/gen.mtl" and matches
									// "/x/p/gen.mtl".
									String gentmp = uri.toString().substring("platform:/plugin/".length());
									IPath filePath = new Path(genIter);
									isGenerator = filePath.toString().endsWith(new Path(gentmp).toString());
								}
							}
							if (isGenerator) {
								break;
							}
						}
					} catch (CoreException e) {
						TraceabilityUIPlugin.log(e, true);
					}
				}
			} else {
				IPath path = new Path(text);
				// A path needs at least two segments, a project and a file, for getFile; getFile
				// does not require the file to exist, so existence is tested next.
				IFile file = path.segmentCount() < 2 ? null : ResourcesPlugin.getWorkspace().getRoot().getFile(path);
				if (file != null && file.exists()) {
					IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					for (IProject iProject : projects) {
						try {
							if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
								// The file's location is encoded to an absolute form and then
								// encoded against each project, because the providers are queried
								// with per-project keys.
								String encodedPath = file.getLocation().toString();
								encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
								encodedPath = PathRegistryPhantomProvider.getDefault().encode(iProject, encodedPath);
								// Flags are ORed across all traceability projects, so a role set
								// by any project stays set.
								isInput = isInput || InputsOutputsPhantomProvider.getDefault().isInput(iProject, encodedPath);
								isOutput = isOutput || InputsOutputsPhantomProvider.getDefault().isOutput(file);
								isGenerator = isGenerator || GeneratorsOutputsPhantomProvider.getDefault().isGenerator(iProject, encodedPath);
								isGenerator = isGenerator || TraceabilityGeneratorPhantomProvider.getDefault().getAllOutputs(iProject, encodedPath).size() > 0;
								// A file is also a generator when it has recorded outputs or lies
								// under the generator folder of its project.
								isGenerator = isGenerator || new Path(PhantomResources.getGeneratorFolder()).isPrefixOf(file.getProjectRelativePath());
								isManualInput = isManualInput || ManualPhantomProvider.getDefault().isInput(iProject, encodedPath);
								isManualOutput = isManualOutput || ManualPhantomProvider.getDefault().isOutput(iProject, encodedPath);
								isManualGenerator = isManualGenerator || ManualPhantomProvider.getDefault().isGenerator(iProject, encodedPath);
							}
						} catch (CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}
					}
				} else if (file != null) {
					IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
					for (IProject iProject : projects) {
						try {
							if (iProject.isAccessible() && iProject.hasNature("fr.brarivan.traceability.TraceabilityNature")) {
								String encodedPath = text;
								encodedPath = TraceabilityURIUtil.encodeAbsolutePath(encodedPath);
								encodedPath = PathRegistryPhantomProvider.getDefault().encode(iProject, encodedPath);
								isManualInput = isManualInput || ManualPhantomProvider.getDefault().isInput(iProject, encodedPath);
								
								// For example, project "p", file "/q/a.mtl" and generator folder G
								// give "WORKSPACE_LOCATION/p/G/q/a.mtl", which is decoded and
								// looked up in LocationCacheMap.
								path = new Path("WORKSPACE_LOCATION").append(iProject.getName()).append(PhantomResources.getGeneratorFolder()).append(file.getFullPath());
								String decodedPath = TraceabilityURIUtil.decodeAbsolutePath(path.toString());
								IFile iFile = LocationCacheMap.getDefault().get(new Path(decodedPath));
								isGenerator = isGenerator || (iFile != null && iFile.isAccessible());
							}
						} catch (CoreException e) {
							TraceabilityUIPlugin.log(e, true);
						}
					}
				}
			}
			// The role tags come first, and the gray selections text is appended after them.
			styledString = computeStyle(styledString, isInput, isManualInput, isOutput, isManualOutput, isGenerator, isManualGenerator);
			styledString.append(computeSelectionsText(element), new Styler() {
				public void applyStyles(TextStyle textStyle) {
					// Display.getCurrent returns null off the UI thread, so this styler and the
					// one in appendStyledString only work when labels are rendered on the UI
					// thread.
					textStyle.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
				}
			});
			return styledString;
		}
		return styledString;
	}

	/**
	 * Compute the styledString based on input and output
	 * 
	 * @param styledString the String to style
	 * @param isInput <code>true</code> if the StyledString is input for something
	 * @param isManualInput <code>true</code> if the StyledString is manual input for something
	 * @param isOutput <code>true</code> if the StyledString is output for something
	 * @param isManualOutput <code>true</code> if the StyledString is manual output for something
	 * @param isGenerator <code>true</code> if the StyledString is generator for something
	 * @param isManualGenerator <code>true</code> if the StyledString is manual generator for something
	 * @return the styled string as requested
	 */
	private StyledString computeStyle(StyledString styledString, boolean isInput, boolean isManualInput, boolean isOutput, boolean isManualOutput, boolean isGenerator, boolean isManualGenerator) {
		// The tags are appended in the order Input, Output and Generator. A manual flag adds both
		// its role tag and the Manual tag, so a manual input alone gives " Input Manual".
		if (isInput || isManualInput) {
			appendStyledString(styledString, TraceabilityUIMessages.getString("RelatedFilesView.InputLabel"), SWT.COLOR_DARK_YELLOW);
		}
		if (isOutput || isManualOutput) {
			appendStyledString(styledString, TraceabilityUIMessages.getString("RelatedFilesView.OutputLabel"), SWT.COLOR_DARK_CYAN);
		}
		if (isGenerator || isManualGenerator) {
			appendStyledString(styledString, TraceabilityUIMessages.getString("RelatedFilesView.GeneratorLabel"), SWT.COLOR_BLUE);
		}
		// Linked is shown only when none of the six flags is set, so it never appears together
		// with another tag.
		boolean linked = !isInput && !isOutput && !isGenerator;
		linked = linked && !isManualInput && !isManualOutput && !isManualGenerator;
		if (linked) {
			appendStyledString(styledString, TraceabilityUIMessages.getString("RelatedFilesView.LinkedLabel"), SWT.COLOR_DARK_GRAY);
		}
		if (isManualInput || isManualOutput || isManualGenerator) {
			appendStyledString(styledString, TraceabilityUIMessages.getString("RelatedFilesView.ManualLabel"), SWT.COLOR_DARK_GRAY);
		}
		return styledString;
	}

	/**
	 * Append a string with a color in the given styled string
	 * 
	 * @param styledString the string to edit
	 * @param string the string to append
	 * @param colorCode the color to use.
	 */
	private void appendStyledString(StyledString styledString, final String string, final int colorCode) {
		// Each tag is prefixed with a space, so consecutive tags and the label text stay
		// separated.
		styledString.append(' ' + string, new Styler() {
			public void applyStyles(TextStyle textStyle) {
				textStyle.foreground = Display.getCurrent().getSystemColor(colorCode);
			}
		});
	}
}
