package xml;

/** One file of an info list: how to parse it, and its path relative to the list's folder. */
public class FileNode {
	public int parseWay;
	public String path;

	/**
	 * path is null when the File element has no path attribute.
	 */
	FileNode(int parseWay, String path) {
		this.parseWay = parseWay;
		this.path = path;
	}
}
