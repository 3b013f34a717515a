package stone.application.tms.subclass;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Named among the status report's types; the report this library sends carries no event.
 */
@XStreamAlias("Event")
public class Event {
}
