// Stand-in for the app's own backend: an Error reply whose Result is the message.
package tsgserver;

public class Fail extends Exception {
	public Fail(String msg) {
		super(msg);
	}
}
