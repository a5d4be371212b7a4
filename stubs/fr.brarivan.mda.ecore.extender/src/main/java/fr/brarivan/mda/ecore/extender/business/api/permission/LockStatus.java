// Stand-in for the modelling platform's LockStatus (host program, not published): who holds the
// lock of a model element.
package fr.brarivan.mda.ecore.extender.business.api.permission;

public enum LockStatus {
	NOT_LOCKED, LOCKED_BY_ME, LOCKED_BY_OTHER
}
