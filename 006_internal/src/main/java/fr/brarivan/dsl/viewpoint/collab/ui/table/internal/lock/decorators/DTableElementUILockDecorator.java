package fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.decorators;

import fr.brarivan.dsl.viewpoint.collab.ui.table.internal.lock.DTableLockStatusQuery;
import fr.brarivan.dsl.viewpoint.ui.business.api.descriptor.ComposedImageDescriptor;
import fr.brarivan.mda.ecore.extender.business.api.permission.LockStatus;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Decorates tables and table elements according to their lock status.
 * 
 */
public class DTableElementUILockDecorator implements ILabelDecorator {

	public static final String DECORATOR_ID = "fr.brarivan.dsl.viewpoint.collab.ui.table.decorators.CDOLockDecorator";

	private DTableLockStatusQuery dTableLockStatusQuery = new DTableLockStatusQuery();

	/**
	 * Default constructor.
	 */
	public DTableElementUILockDecorator() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change alone never asks for the decoration to be
		// redone.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener) {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
	public Image decorateImage(Image image, Object element) {
		Image result = image;

		// Any other element is returned with its image unchanged.
		if (dTableLockStatusQuery.isDTableOrDTableElement(element)) {

			LockStatus lockStatus = LockStatus.NOT_LOCKED;
			final LockStatus dSemanticDecoratorLockStatus = dTableLockStatusQuery.getDSemanticDecoratorLockStatus(element);
			final LockStatus dSemanticDecoratorTargetLockStatus = dTableLockStatusQuery.getDSemanticDecoratorTargetLockStatus(element);

			// The element's own lock wins over its target's lock. For example, an element
			// LOCKED_BY_ME with a target LOCKED_BY_OTHER shows LOCKED_BY_ME.
			if (dSemanticDecoratorLockStatus != LockStatus.NOT_LOCKED) {
				lockStatus = dSemanticDecoratorLockStatus;
			} else if (dSemanticDecoratorTargetLockStatus != LockStatus.NOT_LOCKED) {
				lockStatus = dSemanticDecoratorTargetLockStatus;
			}

			// Without an image, use the lock image alone; otherwise overlay the lock on the image
			if (image == null) {
				// This is null when nothing is locked, so a null image stays null.
				ImageDescriptor lockImageDescriptor = dTableLockStatusQuery.getLockImageDescriptor(lockStatus);
				if (lockImageDescriptor != null) {
					result = lockImageDescriptor.createImage();
				}
			} else {
				ImageDescriptor lockImageDescriptor = dTableLockStatusQuery.getOvrLockImageDescriptor(lockStatus);
				if (lockImageDescriptor != null) {
					// The base image goes first and the lock overlay second, so the lock is drawn
					// over it.
					final List<Object> images = new ArrayList<Object>();
					if (image != null) {
						images.add(image);
					}
					images.add(lockImageDescriptor.createImage());
					ImageDescriptor composedImageDescriptor = new ComposedImageDescriptor(new ComposedImage(images));

					// A new image is created on every call with a lock, even for the same element.
					result = composedImageDescriptor.createImage();
				}
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public String decorateText(String text, Object element) {
		return text;
	}

}
