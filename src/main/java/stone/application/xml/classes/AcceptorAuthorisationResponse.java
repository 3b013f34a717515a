/*
 * XStream mapping of the gateway's authorisation answer. The decision is reached at data, then
 * authorisationResponse, then transactionResponse, then authorisationResult, which holds the
 * authorisation code and the response code; action lists what the terminal is asked to do. Each
 * getter returns the field as parsed, null when its element was absent, so every level is checked
 * before the next is read.
 */
package stone.application.xml.classes;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import stone.application.xml.enums.ResponseCodeEnum;

/**
 * The gateway's answer: data for a decided transaction, or acceptorRejection for a request it
 * refused to decide.
 */
@XStreamAlias("AcceptorAuthorisationResponse")
public class AcceptorAuthorisationResponse {

    public Header header;
    public Data data;
    /**
     * Its reason is plain text, with no code attached.
     */
    public AcceptorRejection acceptorRejection;

    public Data getData() {
        return data;
    }

    public AcceptorRejection getAcceptorRejection() {
        return acceptorRejection;
    }

    public static class Data {

        public AuthorisationResponse authorisationResponse;

        public AuthorisationResponse getAuthorisationResponse() {
            return authorisationResponse;
        }
    }

    public static class AuthorisationResponse {

        public Transaction transaction;
        public TransactionResponse transactionResponse;

        public Transaction getTransaction() {
            return transaction;
        }

        public TransactionResponse getTransactionResponse() {
            return transactionResponse;
        }
    }

    public static class TransactionResponse {

        public AuthorisationResult authorisationResult;
        /**
         * Null when the answer carries no Action element, and empty only when an empty list is
         * parsed.
         */
        public List<Action> action;

        public AuthorisationResult getAuthorisationResult() {
            return authorisationResult;
        }

        public List<Action> getAction() {
            return action;
        }
    }

    public static class AuthorisationResult {

        /**
         * Text exactly as sent; the gateway's code for an approval.
         */
        public String authorisationCode;
        public ResponseToAuthorisation responseToAuthorisation;

        public String getAuthorisationCode() {
            return authorisationCode;
        }

        public ResponseToAuthorisation getResponseToAuthorisation() {
            return responseToAuthorisation;
        }
    }

    public static class ResponseToAuthorisation {

        /**
         * Parsed by constant name, so the text must be Declined, Approved, PartialApproved or
         * TechnicalError exactly; any other text fails to parse.
         */
        public ResponseCodeEnum response;

        public ResponseCodeEnum getResponse() {
            return response;
        }
    }

    public static class AcceptorRejection {

        public String rejectReason;
    }
}
