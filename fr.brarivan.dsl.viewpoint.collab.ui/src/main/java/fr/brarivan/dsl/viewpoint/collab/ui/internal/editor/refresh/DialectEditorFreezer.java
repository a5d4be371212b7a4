package fr.brarivan.dsl.viewpoint.collab.ui.internal.editor.refresh;

/**
 * Freezes a dialect editor whose representation changed remotely, until it is refreshed.
 */
public interface DialectEditorFreezer {

	/** Stops the user from editing the representation. */
	void freeze();

	/** Lets the user edit the representation again. */
	void unfreeze();
}
