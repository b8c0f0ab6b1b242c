/*
 * Callback shapes for a response body and status code; OnError also receives the exception.
 */
package scs.app.net;

public interface HttpCallback {
	public interface OnSuccess {
		void execute(String result, int statusCode);
	}

	public interface OnFail {
		void execute(String result, int statusCode);
	}

	public interface OnError {
		void execute(Throwable exception, String result, int statusCode);
	}
}
