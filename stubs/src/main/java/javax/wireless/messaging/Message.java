/*
 * Stand-in for the phone's SMS API (JSR-120, javax.wireless.messaging), which MicroEmulator does not
 * ship: only what the game and the billing stand-in call. Own code, written from the callers.
 */
package javax.wireless.messaging;

/** A message made by a MessageConnection. */
public interface Message {
}
