package brimetix.clientpanel;

/**
 * One avatar of an avatars list: its name and version.
 */
public class AvatarEntry {
	private String name;
	private String version;

	public AvatarEntry(String name, String version) {
		this.name = name;
		this.version = version == null ? "" : version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		return name;
	}
}
