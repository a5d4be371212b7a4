// Stand-in for the modelling platform's SessionManagerListener2 (host program, not published): also
// told of the notifications a session passes on (a notification kind).
package fr.brarivan.dsl.viewpoint.business.api.session;

public interface SessionManagerListener2 extends SessionManagerListener {

	void notify(Session updated, int notification);
}
