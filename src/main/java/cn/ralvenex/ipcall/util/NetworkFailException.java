package cn.ralvenex.ipcall.util;

/** The operator's server could not be reached or gave no proper answer. */
public class NetworkFailException extends Exception {

	public NetworkFailException(String message) {
		super(message);
	}

	public NetworkFailException(Throwable cause) {
		super(cause);
	}
}
