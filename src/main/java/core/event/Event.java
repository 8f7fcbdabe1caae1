/*
 * Base event; dispatchEvent sets target to the sending dispatcher.
 */
package core.event;

public class Event {
	public Object target;	
}
