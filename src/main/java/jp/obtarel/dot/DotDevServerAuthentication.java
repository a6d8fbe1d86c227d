package jp.obtarel.dot;

/**
 * User name and password for the development servers' basic authentication.
 */
public class DotDevServerAuthentication {
	private final String username;
	private final String password;

	public DotDevServerAuthentication(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
