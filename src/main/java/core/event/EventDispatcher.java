/*
 * Wraps a Guava EventBus: handler objects register with it and receive posted events, and
 * dispatchEvent stamps a target onto the event first.
 */
package core.event;

import com.google.common.eventbus.EventBus;

public class EventDispatcher implements IEventDispatcher {

	private EventBus eventBus = new EventBus();

	private IEventDispatcher target;

	/**
	 * With no argument, the dispatcher itself is the stamped target.
	 */
	public EventDispatcher() {
		target = this;
	}

	public EventDispatcher(IEventDispatcher target) {
		this.target = target;
	}

	@Override
	public void addEventListener(Object eventHandler) {
		eventBus.register(eventHandler);
	}

	@Override
	public void removeEventListener(Object eventHandler) {
		eventBus.unregister(eventHandler);
	}

	@Override
	public void post(Object event) {
		eventBus.post(event);
	}

	@Override
	public void dispatchEvent(Event event) {
		// A null target leaves the event's own target unchanged.
		if (target != null)
			event.target = target;
		eventBus.post(event);
	}

}
