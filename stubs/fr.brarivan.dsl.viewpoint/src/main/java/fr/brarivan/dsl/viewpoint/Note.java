// Stand-in for the modelling platform's Note (host program, not published): a node style drawing a note.
package fr.brarivan.dsl.viewpoint;

public interface Note extends NodeStyle {
}
