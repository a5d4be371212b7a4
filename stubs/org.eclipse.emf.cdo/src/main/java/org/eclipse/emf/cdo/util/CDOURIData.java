// Stand-in for CDO's CDOURIData (not served on Maven Central): the parts of a repository URI
// "scheme://[user[:password]@]authority/repository/path[?branch=..&transactional=true]".
package org.eclipse.emf.cdo.util;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;

/**
 * Splits a repository URI into scheme, user, password, authority, repository name, resource path,
 * branch path and a transactional flag, and toString joins these parts back into URI text.
 */
public class CDOURIData {
	private String scheme;

	private String userName;

	private String passWord;

	private String authority;

	private String repositoryName;

	private IPath resourcePath;

	private IPath branchPath;

	private boolean transactional;

	public CDOURIData() {
	}

	public CDOURIData(String uri) {
		this(URI.createURI(uri));
	}

	/** Splits the URI: the first segment is the repository name, the others the resource path. */
	public CDOURIData(URI uri) {
		scheme = uri.scheme();
		String auth = uri.authority();
		if (auth != null) {
			int at = auth.lastIndexOf('@');
			if (at != -1) {
				String user = auth.substring(0, at);
				auth = auth.substring(at + 1);
				int colon = user.indexOf(':');
				if (colon != -1) {
					passWord = URI.decode(user.substring(colon + 1));
					user = user.substring(0, colon);
				}
				userName = URI.decode(user);
			}
		}
		authority = auth;
		String[] segments = uri.segments();
		if (segments.length > 0) {
			repositoryName = URI.decode(segments[0]);
			IPath path = new Path(""); //$NON-NLS-1$
			for (int i = 1; i < segments.length; i++) {
				path = path.append(URI.decode(segments[i]));
			}
			resourcePath = path;
		}
		String query = uri.query();
		if (query != null) {
			for (String param : query.split("&")) { //$NON-NLS-1$
				int eq = param.indexOf('=');
				String key = eq == -1 ? param : param.substring(0, eq);
				String value = eq == -1 ? "" : URI.decode(param.substring(eq + 1)); //$NON-NLS-1$
				// Only the branch and transactional keys are read here; CDO's own class also reads
				// a time key for historical views, which this stub drops.
				if ("branch".equals(key)) { //$NON-NLS-1$
					branchPath = new Path(value);
				} else if ("transactional".equals(key)) { //$NON-NLS-1$
					transactional = Boolean.parseBoolean(value);
				}
			}
		}
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String repositoryName) {
		this.repositoryName = repositoryName;
	}

	public IPath getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(IPath resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void setBranchPath(IPath branchPath) {
		this.branchPath = branchPath;
	}

	public void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}

	public URI toURI() {
		return URI.createURI(toString());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(scheme).append("://"); //$NON-NLS-1$
		if (userName != null) {
			builder.append(URI.encodeSegment(userName, false));
			if (passWord != null) {
				builder.append(':').append(URI.encodeSegment(passWord, false));
			}
			builder.append('@');
		}
		if (authority != null) {
			builder.append(authority);
		}
		if (repositoryName != null) {
			builder.append('/').append(URI.encodeSegment(repositoryName, false));
		}
		if (resourcePath != null) {
			for (String segment : resourcePath.segments()) {
				builder.append('/').append(URI.encodeSegment(segment, false));
			}
		}
		char separator = '?';
		if (branchPath != null) {
			builder.append(separator).append("branch=").append(branchPath.toString()); //$NON-NLS-1$
			separator = '&';
		}
		if (transactional) {
			builder.append(separator).append("transactional=true"); //$NON-NLS-1$
		}
		return builder.toString();
	}
}
