package stone.application.tms.subclass;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Named among the status report's types; the report this library sends carries no action.
 */
@XStreamAlias("ActionIdentification")
public class ActionIdentification {
}
