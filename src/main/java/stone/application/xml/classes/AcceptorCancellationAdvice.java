package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Advises the gateway that an approved transaction is to be cancelled.
 */
@XStreamAlias("AcceptorCancellationAdvice")
public class AcceptorCancellationAdvice {

    public Header header;
    public Data data;

    public static class Data {

        public CancellationAdvice cancellationAdvice;
    }

    public static class CancellationAdvice {

        public String saleAffiliationKey;
        public Transaction transaction;
    }
}
