// Stand-in for the modelling platform's InformationProvider (host program, not published): gives
// the information view the HTML text about the selected element.
package fr.brarivan.dsl.viewpoint.ui.tools.api.views.informationview;

public interface InformationProvider {

	String getHTMLInformation();
}
