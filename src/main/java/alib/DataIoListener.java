package alib;

/**
 * Download events: the HTTP status code and the bytes loaded so far.
 */
public abstract class DataIoListener {

	/**
	 * The HTTP status of the response this listener follows.
	 */
	public int code;

	/** total is -1 when the server gives no length. */
	public abstract void onLoading(int loaded, int total);
}
