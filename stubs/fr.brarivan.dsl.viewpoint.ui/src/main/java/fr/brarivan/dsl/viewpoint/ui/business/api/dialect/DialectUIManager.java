// Stand-in for the modelling platform's DialectUIManager (host program, not published): opens and
// closes representation editors.
package fr.brarivan.dsl.viewpoint.ui.business.api.dialect;

public final class DialectUIManager {

	public static final DialectUIManager INSTANCE = new DialectUIManager();

	private DialectUIManager() {
	}

	/** Closes the editor in its page, saving it first when asked; false when it stays open. */
	public boolean closeEditor(DialectEditor editor, boolean save) {
		if (editor.getSite() == null || editor.getSite().getPage() == null) {
			return false;
		}
		return editor.getSite().getPage().closeEditor(editor, save);
	}
}
