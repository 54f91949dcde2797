package alib;

/**
 * Answer of Envir.runCmdInProcess: the command and its output.
 */
public interface EnvirCallback {

	/**
	 * ret is the output of running cmd.
	 */
	void onRunCmd(String cmd, String ret);
}
