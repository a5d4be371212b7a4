package fr.brarivan.traceability.ui.internal.views.metamodelbrowser;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.IStructuredItemContentProvider;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the metamodel browser's two trees, taken from the item providers of the adapter
 * factory. A message string shows itself, a list shows its elements (the instances of a
 * classifier), a resource or a package shows its contents.
 */
public class MetamodelBrowerContentProvider implements ITreeContentProvider {

	/** No element. */
	private static final Object[] NO_ELEMENTS = new Object[0];

	/** The factory adapting model elements to their item providers. */
	private final AdapterFactory adapterFactory;

	/**
	 * Creates the content provider.
	 * 
	 * @param adapterFactory
	 *            the factory adapting model elements to their item providers.
	 */
	public MetamodelBrowerContentProvider(AdapterFactory adapterFactory) {
		this.adapterFactory = adapterFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getElements(Object inputElement) {
		Object[] elements;
		if (inputElement instanceof String) {
			elements = new Object[] {inputElement, };
		} else if (inputElement instanceof List<?>) {
			elements = ((List<?>)inputElement).toArray();
		} else {
			IStructuredItemContentProvider provider = (IStructuredItemContentProvider)adapterFactory.adapt(inputElement,
					IStructuredItemContentProvider.class);
			elements = toArray(provider == null ? null : provider.getElements(inputElement));
		}
		return elements;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] children = NO_ELEMENTS;
		if (!(parentElement instanceof String)) {
			ITreeItemContentProvider provider = (ITreeItemContentProvider)adapterFactory.adapt(parentElement,
					ITreeItemContentProvider.class);
			if (provider != null) {
				children = toArray(provider.getChildren(parentElement));
			}
		}
		return children;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getParent(Object element) {
		Object parent = null;
		if (element instanceof EObject) {
			// A root object's parent is its resource, the metamodel tree's input.
			EObject eObject = (EObject)element;
			parent = eObject.eContainer() != null ? eObject.eContainer() : eObject.eResource();
		} else if (!(element instanceof String)) {
			ITreeItemContentProvider provider = (ITreeItemContentProvider)adapterFactory.adapt(element,
					ITreeItemContentProvider.class);
			if (provider != null) {
				parent = provider.getParent(element);
			}
		}
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasChildren(Object element) {
		return getChildren(element).length > 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The content is computed on demand from the input.
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// The adapter factory belongs to the view.
	}

	/**
	 * @return the given collection as an array, empty for null.
	 */
	private static Object[] toArray(Collection<?> collection) {
		if (collection == null) {
			return NO_ELEMENTS;
		}
		return collection.toArray();
	}
}
