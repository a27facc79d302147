package CELSIUS;

/**
 * Receives MapRequest events.
 */
public interface EventListener {

    /**
     * Event dispatcher.
     * @param e - the event
     */
    public void handleEvent(MapRequest e);

    
}
