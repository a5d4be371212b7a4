/*
 * Decides which CDO objects to lock when a model change notification arrives, so that an edit
 * anywhere in a diagram locks that whole diagram. isRelevantNotification accepts only notifiers
 * whose class comes from the GMF notation or viewpoint package. getElementsToLock then ignores
 * transient features and climbs from the notifier to its owning DDiagram. When no diagram is
 * found, it falls back to locking a representation container that gains a representation, or an
 * analysis that gains a view. Objects still in NEW state are never returned.
 */
package fr.brarivan.dsl.viewpoint.collab.ui.diagram.internal.lock.strategy;

import fr.brarivan.dsl.common.tools.api.util.Option;
import fr.brarivan.dsl.common.tools.api.util.Options;
import fr.brarivan.dsl.viewpoint.DAnalysis;
import fr.brarivan.dsl.viewpoint.DDiagram;
import fr.brarivan.dsl.viewpoint.DDiagramElement;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.DRepresentationContainer;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;
import fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy;
import fr.brarivan.dsl.viewpoint.collab.api.util.CDOViewpointUtil;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.emf.cdo.CDOObject;
import org.eclipse.emf.cdo.CDOState;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Lock the diagram as a whole.
 * 
 */
public class AllDiagramLockStrategy implements ViewpointCDOLockStrategy {

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy#getElementsToLock(org.eclipse.emf.common.notify.Notification)
	 */
	public Collection<? extends CDOObject> getElementsToLock(Notification notification) {
		final Collection<CDOObject> elementsToLock = new HashSet<CDOObject>();

		// Transient features are not persisted, so changing them needs no lock and yields an empty
		// set.
		if (!isConcerningTransientFeature(notification)) {
			try {
				final Option<DDiagram> diagram = getParentDiagram(notification.getNotifier());
				if (diagram.some()) {
					final Option<CDOObject> diagramAsCDOObject = CDOViewpointUtil.getCDOObject(diagram.get());
					// A NEW object was created locally and not yet committed, so there is nothing
					// to lock for it.
					if (diagramAsCDOObject.some() && !diagramAsCDOObject.get().cdoState().equals(CDOState.NEW)) {
						elementsToLock.add(diagramAsCDOObject.get());
					}
				} else if (notification.getNotifier() instanceof DRepresentationContainer) {
					// Only adding a DRepresentation through the owned representations reference
					// locks the container; other changes to a container lock nothing.
					if (notification.getEventType() == Notification.ADD
							&& notification.getNewValue() instanceof DRepresentation
							&& notification.getFeature() instanceof EReference
							&& ViewpointPackage.eINSTANCE.getDView_OwnedRepresentations().equals(
									notification.getFeature())) {
						final Option<CDOObject> representationContainerAsCDOObject = CDOViewpointUtil
								.getCDOObject((DRepresentationContainer)notification.getNotifier());
						if (representationContainerAsCDOObject.some()
								&& !representationContainerAsCDOObject.get().cdoState().equals(CDOState.NEW)) {
							elementsToLock.add(representationContainerAsCDOObject.get());
						}
					}
				} else if (notification.getNotifier() instanceof DAnalysis
						&& notification.getEventType() == Notification.ADD
						&& notification.getNewValue() instanceof DRepresentationContainer
						&& notification.getFeature() instanceof EReference
						&& ViewpointPackage.eINSTANCE.getDAnalysis_OwnedViews().equals(
								notification.getFeature())) {
					// This mirrors the container branch one level up: adding a view to an analysis
					// through its owned views reference locks the analysis itself.
					final Option<CDOObject> dAnalysisAsCDOObject = CDOViewpointUtil
							.getCDOObject((DAnalysis)notification.getNotifier());
					if (dAnalysisAsCDOObject.some() && !dAnalysisAsCDOObject.get().cdoState().equals(CDOState.NEW)) {
						elementsToLock.add(dAnalysisAsCDOObject.get());
					}
				}
			} catch (final NullPointerException e) {
				// do not need to be handled
			}
		}

		// All additions happen after every lookup, so a NullPointerException caught above returns
		// an empty set.
		return elementsToLock;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see fr.brarivan.dsl.viewpoint.collab.api.lock.ViewpointCDOLockStrategy#isRelevantNotification(org.eclipse.emf.common.notify.Notification)
	 */
	public boolean isRelevantNotification(Notification notification) {
		boolean isRelevantNotification = false;

		if (notification.getNotifier() instanceof EObject) {
			Option<CDOObject> notifier = CDOViewpointUtil.getCDOObject((EObject)notification.getNotifier());
			if (notifier.some()) {
				// A notifier that does not resolve to a CDO object is never relevant.
				isRelevantNotification = isDiagramElement(notifier.get());
			}
		}

		return isRelevantNotification;
	}

	private boolean isDiagramElement(EObject cdoObject) {
		// The class's own package decides, so a subclass defined in another package counts as not
		// a diagram element.
		boolean isDiagramElement = true;
		if (!NotationPackage.eINSTANCE.equals(cdoObject.eClass().getEPackage())
				&& !ViewpointPackage.eINSTANCE.equals(cdoObject.eClass().getEPackage())) {
			isDiagramElement = false;
		}
		return isDiagramElement;
	}

	private Option<DDiagram> getParentDiagram(Object notifier) {
		Option<DDiagram> parentDiagram = Options.newNone();

		if (notifier instanceof EObject) {
			final EObject eObject = CDOViewpointUtil.getInstance((EObject)notifier);
			if (notifier != null && isDiagramElement(eObject)) {
				// The checks run in sequence and a later match overwrites an earlier one, so an
				// object that is itself a DDiagram always yields that diagram.
				if (NotationPackage.eINSTANCE.equals(eObject.eClass().getEPackage())) {
					parentDiagram = getDDiagramFromModifiedGMFElement(eObject);
				}
				if (eObject instanceof DDiagramElement) {
					parentDiagram = Options.newSome(((DDiagramElement)eObject).getParentDiagram());
				}
				if (eObject instanceof DDiagram) {
					parentDiagram = Options.newSome((DDiagram)eObject);
				}
			}
		}

		return parentDiagram;
	}

	private Option<DDiagram> getDDiagramFromModifiedGMFElement(EObject eObject) {
		Option<DDiagram> parentDiagram = Options.newNone();

		EObject parent = eObject;
		// Walks up the containment chain until a View's semantic element gives a diagram. For
		// example, a layout object inside a node view is not a View, so its container node is
		// checked, and if that node's element is a DDiagramElement, that element's parent diagram
		// is used.
		while (!parentDiagram.some() && parent != null) {
			if (parent instanceof View) {
				final View view = ((View)parent);
				if (view.getElement() instanceof DDiagramElement) {
					parentDiagram = Options.newSome(((DDiagramElement)view.getElement()).getParentDiagram());
				}
				if (view.getElement() instanceof DDiagram) {
					parentDiagram = Options.newSome((DDiagram)view.getElement());
				}
			}
			// Reaching a root with no container ends the loop, and none is returned.
			parent = parent.eContainer();
		}

		return parentDiagram;
	}

	private boolean isConcerningTransientFeature(Notification notification) {
		// A null or non-structural feature is treated as not transient.
		if(notification.getFeature() instanceof EStructuralFeature && ((EStructuralFeature) notification.getFeature()).isTransient()) {
			return true;
		}
		return false;
	}

}
