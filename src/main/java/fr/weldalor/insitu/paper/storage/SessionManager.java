package fr.weldalor.insitu.paper.storage;

/**
 * Implementations exchange a document's session content with the file at the given path.
 */
public interface SessionManager {
	/**
	 * Should replace this psession document content by given session content
	 */
	public void openSession(String sessionPath);
	
	/**
	 * Should save this document content into a file identified by something
	 */
	public void saveSession(String sessionPath);
}
