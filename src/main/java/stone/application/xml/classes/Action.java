package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * An action the gateway asks of the terminal: here, a message to present.
 */
@XStreamAlias("Action")
public class Action {

    public MessageToPresent messageToPresent;

    public MessageToPresent getMessageToPresent() {
        return messageToPresent;
    }

    public static class MessageToPresent {

        public String messageContent;

        public String getMessageContent() {
            return messageContent;
        }
    }
}
