package fr.brarivan.dsl.viewpoint.collab.ui.api;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the collaborative modelling UI: repository connection states and lock states.
 */
public interface IImageKeys {

	/** The repository connection was tested and works. */
	ImageDescriptor SERVER_CONNECTION_VALID_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "wizard/cdo_server_connection_valid.png"); //$NON-NLS-1$

	/** The repository connection was tested and failed. */
	ImageDescriptor SERVER_CONNECTION_INVALID_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "wizard/cdo_server_connection_invalid.png"); //$NON-NLS-1$

	/** A table cell (no image of its own) locked by the current user. */
	ImageDescriptor LOCK_BY_ME_CELL_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "icons/lock_by_me_cell.png"); //$NON-NLS-1$

	/** A table cell (no image of its own) locked by another user. */
	ImageDescriptor LOCK_BY_OTHER_CELL_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "icons/lock_by_other_cell.png"); //$NON-NLS-1$

	/** Overlay of an image of an element locked by the current user. */
	ImageDescriptor LOCK_BY_ME_OVR_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "icons/lock_by_me_ovr.png"); //$NON-NLS-1$

	/** Overlay of an image of an element locked by another user. */
	ImageDescriptor LOCK_BY_OTHER_OVR_IMAGE_DESCRIPTOR = AbstractUIPlugin.imageDescriptorFromPlugin(
			CDOViewpointUIActivator.PLUGIN_ID, "icons/lock_by_other_ovr.png"); //$NON-NLS-1$
}
