// Stand-in for the modelling platform's Note implementation (host program, not published): a node style drawing a note, its features kept reflectively.
package fr.brarivan.dsl.viewpoint.impl;

import fr.brarivan.dsl.viewpoint.Note;
import fr.brarivan.dsl.viewpoint.ViewpointPackage;

public class NoteImpl extends ViewpointObjectImpl implements Note {

	public NoteImpl() {
		super(ViewpointPackage.Literals.NOTE);
	}
}
