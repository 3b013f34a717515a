/*
 * XStream mapping of the gateway's answer to a cancellation advice. The outcome is read at data,
 * then cancellationAdviceResponse, then transaction, whose responseCode carries the gateway's
 * response code. Any level is null when its element is absent.
 */
package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("AcceptorCancellationAdviceResponse")
public class AcceptorCancellationAdviceResponse {

    public Header header;
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        public CancellationAdviceResponse cancellationAdviceResponse;

        public CancellationAdviceResponse getCancellationAdviceResponse() {
            return cancellationAdviceResponse;
        }
    }

    public static class CancellationAdviceResponse {

        public Transaction transaction;

        public Transaction getTransaction() {
            return transaction;
        }
    }
}
