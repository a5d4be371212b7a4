package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

import fr.brarivan.traceability.core.internal.TraceabilityPackageRegistry;
import fr.brarivan.traceability.core.resources.ResourcesUtil;
import fr.brarivan.traceability.ui.SemanticTarget;
import fr.brarivan.traceability.ui.TraceabilityUIMessages;
import fr.brarivan.traceability.ui.TraceabilityUIPlugin;
import fr.brarivan.traceability.ui.internal.util.TraceabilityEditorUtil;
import fr.brarivan.traceability.ui.internal.views.generatedfiles.GeneratedFilesView;
import fr.brarivan.traceability.ui.internal.views.relatedfiles.RelatedFilesView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.provider.EcoreItemProviderAdapterFactory;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ReflectiveItemProviderAdapterFactory;
import org.eclipse.emf.edit.provider.resource.ResourceItemProviderAdapterFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;

/**
 * The MetamodelBrowserView is an EMF.Edit-like view with two trees :
 * <ul>
 * <li>One for browsing the Ecore models, to select an Eclass.
 * <li>One for browsing the instances of the selected Eclass
 * </ul>
 * This view also allows to select the range of instances to display, and the
 * Ecore model to load in the first tree.
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MetamodelBrowserView extends ViewPart implements IEditingDomainProvider, ISelectionProvider {
	/** Metamodel browser view id. */
	public static final String METAMODEL_BROWSER_VIEW_ID = "fr.brarivan.traceability.ui.metamodelbrowser"; //$NON-NLS-1$

	// Caps the drop-down height of the URI combo; shorter lists show all their rows.
	private static final int VISIBLE_METAMODEL_URIS = 15;

	/** Adapter factory. */
	private ComposedAdapterFactory adapterFactory;

	/** Editionning domain. */
	private AdapterFactoryEditingDomain editingDomain;

	/** Currently shown EObject. */
	private EObject eObjectInput;

	/** Instance updater. */
	private InstanceInputUpdater instanceUpdater;

	/** Viewer of the instances of the selected classifier. */
	private TreeViewer instanceViewer;

	/** Last EClassifier used as range view input. */
	private EClassifier lastEClassifier;

	/** Last computed range. */
	private Range lastRange;

	/** Viewer of the Ecore metamodel. */
	private TreeViewer metamodelViewer;

	/** Last eObjectInput resource URI used as range view input. */
	private String lastInputResourceURI;

	/** @see #createRangePart(Composite) */
	private Text rangeText;

	/** @see #createRangePart(Composite) */
	private Combo uriCombo;

	/** selection listeners from outside of this view (Not internal TreeViewer selections). */
	private Collection<ISelectionChangedListener> selectionChangedListeners = new ArrayList<ISelectionChangedListener>();

	/**
	 * Contstructor.
	 */
	public MetamodelBrowserView() {
		// ComposedAdapterFactory asks these factories in list order, so the reflective one is the
		// fallback for packages that have no dedicated item providers.
		List<AdapterFactoryImpl> factories = new ArrayList<AdapterFactoryImpl>();
		factories.add(new ResourceItemProviderAdapterFactory());
		factories.add(new EcoreItemProviderAdapterFactory());
		factories.add(new ReflectiveItemProviderAdapterFactory());
		adapterFactory = new ComposedAdapterFactory(factories);

		CommandStack commandStack = new BasicCommandStack();
		// The map is the editing domain's per-resource read-only cache.
		editingDomain = new AdapterFactoryEditingDomain(adapterFactory, commandStack, new HashMap<Resource, Boolean>());
	}

	/**
	 * Finds the active metamodel browser views.
	 * 
	 * @return the active metamodel browser views.
	 */
	public static Set<MetamodelBrowserView> findActiveMetamodelViews() {
		// Keeps the views in the order the page reports their references, with no duplicates.
		Set<MetamodelBrowserView> result = new LinkedHashSet<MetamodelBrowserView>();

		// With no active window or page, the result is empty rather than an error.
		if (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null && PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null) {
			IViewReference[] allViewRefs = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
			for (IViewReference viewRef : allViewRefs) {
				if (viewRef.getId().equals(METAMODEL_BROWSER_VIEW_ID)) {
					// getView(false) does not restore views that are not yet created, so only
					// instantiated views are returned.
					IViewPart view = viewRef.getView(false);
					if (view instanceof MetamodelBrowserView) {
						result.add((MetamodelBrowserView)view);
					}
				}
			}
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		Composite rootContainer = new Composite(parent, SWT.NONE);
		rootContainer.setLayout(new GridLayout());
		GridData rootGridData = new GridData(GridData.FILL_VERTICAL);
		rootGridData.verticalIndent = 1;
		rootContainer.setLayoutData(rootGridData);

		Composite splitter = new SashForm(rootContainer, SWT.VERTICAL);
		GridLayout splitterLayout = new GridLayout();
		splitterLayout.marginHeight = 0;
		splitterLayout.marginWidth = 0;
		splitterLayout.verticalSpacing = 0;
		splitterLayout.horizontalSpacing = 0;
		splitterLayout.numColumns = 1;
		splitter.setLayout(splitterLayout);
		GridData splitterGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		splitterGridData.verticalIndent = 1;
		splitter.setLayoutData(splitterGridData);

		metamodelViewer = createMetamodelViewer(splitter);
		instanceViewer = createInstanceViewer(splitter);
		createRangePart(rootContainer);

		// Must run after createRangePart, because setInput writes to uriCombo; with null it shows
		// the traceability-disabled message.
		setInput(null);

		// External selection listeners see the instance viewer's selection (see getSelection), not
		// the metamodel viewer's.
		getSite().setSelectionProvider(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.emf.edit.domain.IEditingDomainProvider#getEditingDomain()
	 */
	public EditingDomain getEditingDomain() {
		return editingDomain;
	}

	/**
	 * Get the EObject input.
	 * 
	 * @return the EObject input.
	 */
	public EObject getEObjectInput() {
		return eObjectInput;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
	 */
	public ISelection getSelection() {
		return instanceViewer.getSelection();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		metamodelViewer.getTree().setFocus();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose() {
		adapterFactory.dispose();
		super.dispose();
	}

	/**
	 * Set the input.
	 * 
	 * @param input
	 *            the EObject input.
	 */
	public void setInput(Object input) {
		// Only the first element of a non-empty list is used. An empty list matches neither
		// branch, so the view keeps whatever it showed before.
		if (input instanceof List<?> && ((List)input).size() > 0) {
			List<?> list = (List<?>)input;
			Object object = list.get(0);
			// exclude acceleo elements
			if (object instanceof EObject && !object.getClass().getName().startsWith("org.eclipse.acceleo.parser.cst")) { //$NON-NLS-1$
				eObjectInput = (EObject)object;
				EClass eClass = eObjectInput.eClass();
				EPackage ePackage = eClass.getEPackage();
				if (ePackage != null) {
					// The combo gets the nsURI of the object's own package, even when a nested
					// package's root is what gets displayed.
					uriCombo.setText(ePackage.getNsURI());
					// reach root;
					while (ePackage.getESuperPackage() != null) {
						ePackage = ePackage.getESuperPackage();
					}
					// update metamodel viewer
					updateMetamodelInput(ePackage, eClass);
					// update instances
					updateInstances(eClass);
				}
			} else if (object instanceof EObject && object.getClass().getName().startsWith("org.eclipse.acceleo.parser.cst")) {
				// For Acceleo elements only the metamodel tree changes, and only when the adapted
				// semantic target is an EPackage; the instance tree keeps its content.
				Object adapter = Platform.getAdapterManager().getAdapter(object, SemanticTarget.class);
				if (adapter instanceof SemanticTarget && ((SemanticTarget)adapter).getSemanticTarget() instanceof EPackage) {
					updateMetamodelInput((EPackage)((SemanticTarget)adapter).getSemanticTarget(), null);
				}
			}
		} else if (!(input instanceof List)) {
			// Any non-list input resets both trees. A null input means traceability is off; any
			// other object prompts the user to select one.
			uriCombo.setText(""); //$NON-NLS-1$
			if (metamodelViewer != null && !metamodelViewer.getTree().isDisposed()) {
				String message;
				if (input == null) {
					message = TraceabilityUIMessages.getString("Content.TraceabilityDisabled"); //$NON-NLS-1$
				} else {
					message = TraceabilityUIMessages.getString("MetamodelBrowerView.SelectObjectMessage"); //$NON-NLS-1$
				}
				metamodelViewer.setInput(message);
			}
			if (instanceViewer != null && !instanceViewer.getTree().isDisposed()) {
				instanceViewer.setInput(null);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		// Each listener gets its own event, and events fire even when the selection is unchanged.
		for (ISelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(new SelectionChangedEvent(this, selection));
		}
	}

	/**
	 * Create and configure the instance viewer.
	 * 
	 * @param parent
	 *            Parent of the viewer.
	 * @return the created viewer.
	 */
	private TreeViewer createInstanceViewer(Composite parent) {
		ViewForm control = new ViewForm(parent, SWT.NONE);
		control.marginWidth = 0;
		control.marginHeight = 0;
		FilteredTree tree = new FilteredTree(control, SWT.MULTI | SWT.BORDER, new PatternFilter());
		tree.getViewer().setContentProvider(new MetamodelBrowerContentProvider(adapterFactory));
		tree.getViewer().setLabelProvider(new MetamodelBrowserLabelProvider(adapterFactory, this));
		control.setContent(tree);
		// Restricts keyboard traversal inside the form to the filtered tree.
		control.setTabList(new Control[] {tree, });
		tree.getViewer().addDoubleClickListener(new InstanceDoubleClickListener());
		return tree.getViewer();
	}

	/**
	 * Create and configure the metamodel viewer.
	 * 
	 * @param parent
	 *            Parent of the viewer.
	 * @return the created viewer.
	 */
	private TreeViewer createMetamodelViewer(Composite parent) {
		ViewForm control = new ViewForm(parent, SWT.NONE);
		control.marginWidth = 0;
		control.marginHeight = 0;
		FilteredTree tree = new FilteredTree(control, SWT.MULTI | SWT.BORDER, new PatternFilter());
		tree.getViewer().setContentProvider(new MetamodelBrowerContentProvider(adapterFactory));
		tree.getViewer().setLabelProvider(new MetamodelBrowserLabelProvider(adapterFactory, this));
		control.setContent(tree);
		control.setTabList(new Control[] {tree, });
		tree.getViewer().addDoubleClickListener(new MetamodelDoubleClickListener());
		return tree.getViewer();
	}

	/**
	 * Creates and configures the range part.
	 * 
	 * @param parent
	 *            Range part parent.
	 */
	private void createRangePart(Composite parent) {
		Composite rangeContainer = new Composite(parent, SWT.BORDER);
		GridData rangeGridData = new GridData(GridData.FILL_HORIZONTAL);
		rangeContainer.setLayoutData(rangeGridData);
		rangeContainer.setLayout(new GridLayout(6, false));
		Label rangeLabel = new Label(rangeContainer, SWT.NONE);
		rangeLabel.setText(TraceabilityUIMessages.getString("MetamodelBrowerView.RangeLabel") + ':'); //$NON-NLS-1$
		rangeText = new Text(rangeContainer, SWT.SINGLE | SWT.BORDER);
		// Bounds are inclusive when instances are collected, so the default keeps up to 101
		// matching instances.
		rangeText.setText("0..100"); //$NON-NLS-1$
		rangeText.addModifyListener(new ModifyListener() {
			/**
			 * {@inheritDoc}
			 * 
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e) {
				// Every keystroke starts a new updater and interrupts the one still running.
				updateInstances();
			}
		});

		Label uriLabel = new Label(rangeContainer, SWT.NONE);
		uriLabel.setText(TraceabilityUIMessages.getString("MetamodelBrowerView.URILabel") + ':'); //$NON-NLS-1$
		uriCombo = new Combo(rangeContainer, SWT.READ_ONLY | SWT.BORDER);
		uriCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// register projects ecore metamodels
		Set<String> registryValues = new TreeSet<String>(TraceabilityPackageRegistry.INSTANCE.keySet());
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				List<IFile> files = ResourcesUtil.members(project, new String[] {"ecore", }); //$NON-NLS-1$
				for (IFile file : files) {
					// Registration happens as a side effect here. URISelectionListener later looks
					// the selected path string up in the same registry.
					String nsURI = TraceabilityPackageRegistry.INSTANCE.registerEcorePackages(file.getFullPath().toString());
					if (nsURI != null) {
						registryValues.add(file.getFullPath().toString());
					}
				}
			} catch (CoreException e) {
				// A failure in one project is logged, and the remaining projects are still
				// scanned.
				TraceabilityUIPlugin.log(e, true);
			}
		}
		String[] items = registryValues.toArray(new String[registryValues.size()]);
		uriCombo.setItems(items);
		uriCombo.setVisibleItemCount(Math.min(items.length, VISIBLE_METAMODEL_URIS));
		uriCombo.addSelectionListener(new URISelectionListener());
	}

	/**
	 * Update instances viewer's input in order to limit the number of elements displayed.
	 */
	private void updateInstances() {
		// A null classifier makes the updater fall back to lastEClassifier, so a range edit
		// re-queries the class already shown.
		updateInstances(null);
	}

	/**
	 * Update instances viewer's input in order to limit the number of elements displayed.
	 * 
	 * @param eClass
	 *            EClass associated to the {@link #instanceViewer}
	 */
	private void updateInstances(EClassifier eClass) {
		// The interrupt is cooperative: it takes effect only at the next checkInterruptState call,
		// so an older thread that is past its last check still sets its result.
		if (instanceUpdater != null) {
			if (instanceUpdater.getState() != Thread.State.TERMINATED) {
				instanceUpdater.interrupt();
			}
		}
		// The range text is read here on the UI thread, because SWT widgets cannot be read from
		// the updater thread.
		instanceUpdater = new InstanceInputUpdater(eClass, rangeText.getText());
		instanceUpdater.start();
	}

	/**
	 * Update the metamodel viewer input.
	 * 
	 * @param ePackage
	 *            Input.
	 * @param eClass
	 *            Optional. If provided, the input element containing this EClass will be automatically selected and revealed.
	 */
	private void updateMetamodelInput(EPackage ePackage, EClassifier eClass) {
		if (metamodelViewer != null && !metamodelViewer.getTree().isDisposed()) {
			Object newInput;
			// Showing the resource rather than the package also displays the other root contents
			// of the same file.
			if (ePackage.eResource() != null) {
				newInput = ePackage.eResource();
			} else {
				newInput = ePackage;
			}
			// The labels are computed anew, so the instance counts of an edited model are too.
			InstanceCounter.clearCache();
			metamodelViewer.setInput(newInput);
			if (eClass != null) {
				// Expanding first makes the classifier's tree item exist before setSelection is
				// asked to reveal it.
				metamodelViewer.expandToLevel(eClass, 1);
				metamodelViewer.setSelection(new StructuredSelection(eClass), true);
			}
		}
	}

	/**
	 * Instance double click listener.
	 */
	private class InstanceDoubleClickListener implements IDoubleClickListener {
		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
		 */
		public void doubleClick(DoubleClickEvent event) {
			// External listeners are notified for any double-clicked element, even when no editor
			// can be opened.
			setSelection(event.getSelection());
			if (event.getSelection() instanceof IStructuredSelection && ((IStructuredSelection)event.getSelection()).getFirstElement() instanceof EObject) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				EObject target = (EObject)selection.getFirstElement();
				// Objects without a resource cannot be located in a file, so nothing is opened for
				// them.
				if (target.eResource() != null) {
					TraceabilityEditorUtil.openAndRevealEditor(new Path(target.eResource().getURI().toString()), EcoreUtil.getURI(target).toString());
				}
			}
		}
	}

	/**
	 * Thread to collect instances in a range.
	 */
	private class InstanceInputUpdater extends Thread {
		/** Class to match with. */
		private EClassifier eClass;

		/** Range. */
		private Range range;

		/**
		 * Constructor, set classifier and range.
		 * 
		 * @param eClass
		 *            Class to match.
		 * @param rangeString
		 *            Range as a string
		 */
		public InstanceInputUpdater(EClassifier eClass, String rangeString) {
			this.eClass = eClass;
			range = Range.parse(rangeString);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// An argument that is null or did not parse falls back to the last successful value;
			// with no last range, everything is in range.
			EClassifier consideredClassifier = eClass;
			if (consideredClassifier == null) {
				consideredClassifier = lastEClassifier;
			}
			Range consideredRange = range;
			if (consideredRange == null) {
				consideredRange = lastRange;
			}
			if (consideredRange == null) {
				consideredRange = Range.ALL_ELEMENTS;
			}

			String newInputResourceURI = null;
			EObject newEObjectInput = getEObjectInput();
			// The container's resource is used, so a root object as input gives a null URI, and
			// inSameResource is then always false.
			if (newEObjectInput != null && newEObjectInput.eContainer() != null && newEObjectInput.eContainer().eResource() != null) {
				Resource eResource = newEObjectInput.eContainer().eResource();
				newInputResourceURI = eResource.getURI().toString();
			}
			boolean inSameResource = newInputResourceURI != null && newInputResourceURI.equals(lastInputResourceURI);

			if (consideredClassifier != null && getEObjectInput() != null) {
				// no update if same classifier, same input resource and same range
				if (consideredClassifier != lastEClassifier || !inSameResource || !consideredRange.equals(lastRange)) {
					try {
						doUpdate(consideredClassifier, consideredRange);
					} catch (InterruptedException e) {
						// pass
					}
					// Records the resource of whatever input is current now, whether the update
					// finished or was interrupted.
					EObject objectInput = getEObjectInput();
					if (objectInput != null && objectInput.eContainer() != null && objectInput.eContainer().eResource() != null) {
						Resource eResource = objectInput.eContainer().eResource();
						lastInputResourceURI = eResource.getURI().toString();
					}
				}
			}
		}

		/**
		 * Checks if current thread has not been interrupted.
		 * 
		 * @throws InterruptedException
		 *             If thread interruption has been reached.
		 */
		private void checkInterruptState() throws InterruptedException {
			// interrupted() tests and clears the flag of the calling thread, which is this updater
			// because it is only called from run().
			if (interrupted()) {
				throw new InterruptedException();
			}
		}

		/**
		 * Perform update.
		 * 
		 * @param consideredClassifier
		 *            Considered classifier.
		 * @param consideredRange
		 *            Considered Range.
		 * @throws InterruptedException
		 *             If update is cancelled.
		 */
		private void doUpdate(EClassifier consideredClassifier, Range consideredRange) throws InterruptedException {
			List<EObject> instances = new ArrayList<EObject>();
			// Existing viewer content is reused only when it is a list and the new range lies
			// strictly inside the last one.
			if (lastRange != null && consideredClassifier == lastEClassifier && range.isSubset(lastRange) && instanceViewer.getInput() instanceof List<?>) {
				List<EObject> currentInstances = (List)instanceViewer.getInput();
				// narrow to the new range (inclusive bounds; the last list may hold fewer instances)
				int subListStart = Math.min(range.getMin() - lastRange.getMin(), currentInstances.size());
				int subListEnd = Math.min(range.getMax() - lastRange.getMin() + 1, currentInstances.size());
				checkInterruptState();
				instances = currentInstances.subList(subListStart, subListEnd);
			} else {
				int currentInstanceCount = 0;
				// range cannot be subset of the last one, recompute
				EObject inputRoot = EcoreUtil.getRootContainer(getEObjectInput());
				if (consideredClassifier.isInstance(inputRoot)) {
					// select instances within range
					if (currentInstanceCount >= consideredRange.getMin() && currentInstanceCount <= consideredRange.getMax()) {
						instances.add(inputRoot);
					}
					++currentInstanceCount;
				}
				checkInterruptState();
				TreeIterator<EObject> contentIterator = inputRoot.eAllContents();
				while (contentIterator.hasNext()) {
					// Checking on every element lets a newer keystroke stop a long walk over a
					// large model.
					checkInterruptState();
					EObject element = contentIterator.next();
					if (consideredClassifier.isInstance(element)) {
						if (currentInstanceCount >= consideredRange.getMin() && currentInstanceCount <= consideredRange.getMax()) {
							instances.add(element);
						}
						++currentInstanceCount;
					}
				}
			}
			// Classifier and range are saved only when this final check passes, so an interrupted
			// run leaves the previous state in place.
			checkInterruptState();
			// save classifier and range on success
			lastEClassifier = consideredClassifier;
			lastRange = range;
			final List<EObject> finalInstances = instances;
			// syncExec runs the viewer update on the UI thread and blocks this updater until it is
			// done.
			Display.getDefault().syncExec(new Runnable() {
				/**
				 * {@inheritDoc}
				 * 
				 * @see java.lang.Runnable#run()
				 */
				public void run() {
					// set list as input
					instanceViewer.setInput(finalInstances);
				}
			});
		}
	}

	/**
	 * Metamodel viewer double click listener.
	 */
	private class MetamodelDoubleClickListener implements IDoubleClickListener {
		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.jface.viewers.IDoubleClickListener#doubleClick(org.eclipse.jface.viewers.DoubleClickEvent)
		 */
		public void doubleClick(DoubleClickEvent event) {
			// A double-click on a classifier refreshes the instances and pushes the classifier to
			// related and generated file views, but only to those visible on this page.
			if (event.getSelection() instanceof IStructuredSelection && ((IStructuredSelection)event.getSelection()).getFirstElement() instanceof EClassifier) {
				EClassifier classifier = (EClassifier)((StructuredSelection)event.getSelection()).getFirstElement();
				updateInstances(classifier);
				Set<RelatedFilesView> relatedFilesViews = RelatedFilesView.findActiveRelatedFilesViews();
				for (RelatedFilesView viewPart : relatedFilesViews) {
					if (getSite().getPage().isPartVisible(viewPart)) {
						viewPart.setInput(classifier);
					}
				}
				Set<GeneratedFilesView> generatedFilesViews = GeneratedFilesView.findActiveGeneratedFilesViews();
				for (GeneratedFilesView viewPart : generatedFilesViews) {
					if (getSite().getPage().isPartVisible(viewPart)) {
						viewPart.setInput(classifier);
					}
				}
			}
		}
	}

	/**
	 * Combo box selection listener which loads the selected Ecore and updates the input of
	 * {@link MetamodelBrowserView#metamodelViewer}.
	 */
	private class URISelectionListener extends SelectionAdapter {
		/**
		 * {@inheritDoc}
		 * 
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The selected combo entry is the registry key used for the lookup below.
			String selectedURI = ((Combo)e.widget).getItem(((Combo)e.widget).getSelectionIndex());
			if (selectedURI != null) {
				((Combo)e.widget).setText(selectedURI);
				// update metamodel viewer
				EPackage ePackage = TraceabilityPackageRegistry.INSTANCE.getEPackage(selectedURI);
				// Unknown keys leave the metamodel tree unchanged.
				if (ePackage != null) {
					updateMetamodelInput(ePackage, null);
				}
			}
		}
	}
}
