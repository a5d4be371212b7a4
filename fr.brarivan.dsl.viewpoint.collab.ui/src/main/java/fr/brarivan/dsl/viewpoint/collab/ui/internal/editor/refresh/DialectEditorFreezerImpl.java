package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

import fr.brarivan.dsl.viewpoint.collab.internal.lock.CDOLockBasedPermissionAuthority;
import fr.brarivan.dsl.viewpoint.DRepresentation;
import fr.brarivan.dsl.viewpoint.ui.business.api.dialect.DialectEditor;
import fr.brarivan.mda.ecore.extender.business.api.permission.IPermissionAuthority;
import fr.brarivan.mda.ecore.extender.business.api.permission.PermissionAuthorityRegistry;
import fr.brarivan.mda.ecore.extender.business.internal.permission.ReadOnlyWrapperPermissionAuthority;

import java.util.Collections;

/**
 * Freezes the representation of a dialect editor in the repository's permission authority: a frozen
 * representation, and everything in it, may not be locked, hence not changed, until the
 * representation is refreshed.
 */
public class DialectEditorFreezerImpl implements DialectEditorFreezer {

	private final DialectEditorRefresher dialectEditorRefresher;

	private final DialectEditor dialectEditor;

	/**
	 * Constructor.
	 * 
	 * @param dialectEditorRefresher
	 *            the refresher of the editor
	 * @param dialectEditor
	 *            the editor to freeze
	 */
	public DialectEditorFreezerImpl(DialectEditorRefresher dialectEditorRefresher, DialectEditor dialectEditor) {
		this.dialectEditorRefresher = dialectEditorRefresher;
		this.dialectEditor = dialectEditor;
	}

	public void freeze() {
		CDOLockBasedPermissionAuthority authority = getAuthority();
		if (authority != null) {
			authority.freeze(Collections.singleton(dialectEditor.getRepresentation()));
		}
	}

	public void unfreeze() {
		CDOLockBasedPermissionAuthority authority = getAuthority();
		if (authority != null) {
			authority.unfreeze(Collections.singleton(dialectEditor.getRepresentation()));
		}
	}

	/** The repository authority of the representation, null when it is not a shared one. */
	private CDOLockBasedPermissionAuthority getAuthority() {
		DRepresentation representation = dialectEditor.getRepresentation();
		if (representation == null || dialectEditorRefresher.getDialectEditor() != dialectEditor) {
			return null;
		}
		IPermissionAuthority authority = PermissionAuthorityRegistry.getDefault().getPermissionAuthority(representation);
		if (authority instanceof ReadOnlyWrapperPermissionAuthority) {
			authority = ((ReadOnlyWrapperPermissionAuthority) authority).getWrappedAuthority();
		}
		return authority instanceof CDOLockBasedPermissionAuthority ? (CDOLockBasedPermissionAuthority) authority : null;
	}
}
