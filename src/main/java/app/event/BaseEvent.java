/*
 * Empty common supertype for event objects; CodeEvent extends it.
 */
package app.event;

public class BaseEvent {
}
