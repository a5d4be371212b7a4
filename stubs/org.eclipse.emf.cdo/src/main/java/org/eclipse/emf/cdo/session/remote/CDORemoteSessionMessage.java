// Stand-in for CDO's CDORemoteSessionMessage (not served on Maven Central): a typed message with a byte payload sent between sessions.
package org.eclipse.emf.cdo.session.remote;

public class CDORemoteSessionMessage {
	public enum Priority {
		VERY_LOW, LOW, NORMAL, HIGH, VERY_HIGH
	}

	private final String type;

	private final Priority priority;

	private byte[] data;

	public CDORemoteSessionMessage(String type) {
		this(type, Priority.NORMAL, new byte[0]);
	}

	public CDORemoteSessionMessage(String type, Priority priority) {
		this(type, priority, new byte[0]);
	}

	public CDORemoteSessionMessage(String type, Priority priority, byte[] data) {
		this.type = type;
		this.priority = priority;
		this.data = data == null ? new byte[0] : data.clone();
	}

	public String getType() {
		return type;
	}

	public Priority getPriority() {
		return priority;
	}

	public byte[] getData() {
		return data.clone();
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data.clone();
	}

	@Override
	public String toString() {
		return "CDORemoteSessionMessage[type=" + type + ", priority=" + priority + ", " + data.length + " bytes]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
