package fr.brarivan.traceability.ui.adapters;

import fr.brarivan.traceability.core.utils.TraceabilityEcoreUtil;
import fr.brarivan.traceability.ui.SemanticTarget;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Allows to retrieves traceability addreses from a GMF or Papyrus diagram
 * elements.
 * 
 */
public abstract class AbstractSemanticAdapter implements IAdapterFactory {

	/**
	 * {@inheritDoc}
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// Only EMF objects are adapted. The casts below rely on this check.
		if (!(adaptableObject instanceof EObject)) {
			return null;
		}
		// The type is matched by its "package.EClass" name, not by a Java class.
		if (!TraceabilityEcoreUtil.eInstanceOf((EObject) adaptableObject, getAdaptableTypeName())) {
			return null;
		}

		SemanticTarget target = null;
		// Only SemanticTarget is produced, as declared by getAdapterList. Any other requested type
		// yields null.
		if (adapterType.equals(SemanticTarget.class)) {
			EStructuralFeature semanticFeature = getStructuralFeature((EObject) adaptableObject,
					getAdaptableSemanticfeature());
			// A missing feature gives null. A found feature whose value is not an EObject still
			// gives a SemanticTarget, wrapping null.
			if (semanticFeature != null) {
				target = new SemanticTarget(eGet((EObject) adaptableObject, semanticFeature));
			}
		}

		return target;
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public Class[] getAdapterList() {
		return new Class[] {SemanticTarget.class};
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAdapterFor(EObject object) {
		return TraceabilityEcoreUtil.eInstanceOf(object, getAdaptableTypeName());
	}

	/**
	 * Calls {@link EObject#eGet(EStructuralFeature)} and cast the result in
	 * {@link EObject}.<br />
	 * 
	 * @param eObject
	 *            {@link EObject} on which the feature is called.
	 * @param feature
	 *            {@link EStructuralFeature} retrieve from the {@link EObject}.
	 * @return the result as instance of {@link EObject}.
	 */
	protected EObject eGet(EObject eObject, EStructuralFeature feature) {
		// Values that are not EObjects are reported as null. This includes null, many-valued lists
		// and data values.
		final Object res = eObject.eGet(feature);
		EObject foundObj = null;
		if (res instanceof EObject) {
			foundObj = (EObject) res;
		}
		return foundObj;
	}

	/**
	 * Returns the name of the type the adapter can adapt.<br />
	 * This type name is represented from the EClass name. The convention is
	 * [Package name].[EClass name].<br />
	 * For example : "foo.Bar" for the EClass Bar in the package foo.<br />
	 * There is no consideration about the packages declared in parent packages.
	 * 
	 * @return the type name the adapter can adapt.
	 */
	protected abstract String getAdaptableTypeName();

	/**
	 * Returns the name of the {@link EStructuralFeature} used to retrieve the
	 * element to traceability.
	 * 
	 * @return the name of the {@link EStructuralFeature} used to retrieve the
	 *         element to traceability.
	 */
	protected abstract String getAdaptableSemanticfeature();

	/**
	 * Looks up for any {@link EStructuralFeature} defined in the given
	 * {@link EObject}'s {@link EClass} and which name equals the given one.
	 * 
	 * @param eObject
	 *            {@link EObject} in which the feature will be looked up.
	 * @param featureName
	 *            name of the feature to return.
	 * @return The corresponding feature or null if no feature was found.
	 */
	protected EStructuralFeature getStructuralFeature(EObject eObject, String featureName) {
		EStructuralFeature semanticFeature = null;
		final Iterator<EStructuralFeature> featureIt = eObject.eClass().getEAllStructuralFeatures()
				.iterator();
		// Inherited features are searched too. The first feature whose name matches exactly, case
		// included, wins.
		while (semanticFeature == null && featureIt.hasNext()) {
			final EStructuralFeature feature = featureIt.next();
			if (feature.getName().equals(featureName)) {
				semanticFeature = feature;
			}
		}
		return semanticFeature;
	}

}
