package Core;

/**
 * A deferred job: a menu command, or what an SMS send runs when it succeeds or fails.
 */
public interface Action {
	void onAction();
}
