/*
 * Registers handler objects and posts plain objects or typed Event instances.
 */
package core.event;

public interface IEventDispatcher {
	
	public void addEventListener(Object eventHandler);
	
	public void removeEventListener(Object eventHandler);
	
	public void dispatchEvent(Event event);
	
	public void post(Object event);
	
}
