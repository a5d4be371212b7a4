// Stand-in for the modelling platform's LockedInstanceException (host program, not published):
// a model element could not be changed or locked because it is locked.
package fr.brarivan.mda.ecore.extender.business.api.permission.exception;

import org.eclipse.emf.ecore.EObject;

public class LockedInstanceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final transient EObject lockedElement;

	public LockedInstanceException(String message) {
		super(message);
		this.lockedElement = null;
	}

	public LockedInstanceException(EObject lockedElement) {
		super("The element " + lockedElement + " is locked"); //$NON-NLS-1$ //$NON-NLS-2$
		this.lockedElement = lockedElement;
	}
}
