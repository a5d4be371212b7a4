package fr.brarivan.dsl.viewpoint.collab.ui.internal.specific;

import org.eclipse.ui.IStartup;

/**
 * Run by the workbench once it has started: loading this class starts the plug-in, whose activator
 * then joins the running workbench (model explorer, representation editors).
 */
public class CollaborativeUIStartup implements IStartup {

	public void earlyStartup() {
	}
}
