// Stand-in for the modelling platform's IEditingSession (host program, not published): the UI side
// of a session, holding its editors.
package fr.brarivan.dsl.viewpoint.ui.business.api.session;

import fr.brarivan.dsl.viewpoint.business.api.session.Session;

public interface IEditingSession {

	Session getSession();
}
