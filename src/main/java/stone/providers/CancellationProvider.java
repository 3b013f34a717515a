/*
 * Cancels one stored card transaction with the remote authorizer and records the outcome.
 * doInBackground loads the transaction by its local id and refuses anything whose status is not
 * approved or partially approved. For those, it builds a cancellation advice from the stored
 * amount, identifiers, merchant key and date and time, posts it as XML and deserializes the reply.
 * The reply's response code picks the texts read back through the two getters. Only an approved
 * code marks the stored record cancelled, yet the record is written back for every reply that is
 * handled.
 */
package stone.providers;

import android.app.Activity;

import stone.application.ConnectionPost;
import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.xml.classes.AcceptorCancellationAdvice;
import stone.application.xml.classes.AcceptorCancellationAdviceResponse;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.utils.GlobalInformations;
import stone.utils.StoneCancellation;
import stone.utils.Utilities;

public class CancellationProvider extends Utilities.RequestAsyncTaskAbstract {

    /**
     * Local database id of the transaction to cancel, fixed at construction and used once as the
     * lookup key.
     */
    int idTransaction;
    StoneCancellation stoneCancellation;
    XmlBuilder xmlBuilder;

    /**
     * Both texts stay null unless a reply is handled, so callers should read them only after the
     * task has finished and returned true.
     */
    private String messageFromAuthorize;
    private String statusAsString;

    public CancellationProvider(Activity activity, int idFromTransactionInBase) {
        super(activity);
        setActivity(activity);

        this.idTransaction = idFromTransactionInBase;
        xmlBuilder = new XmlBuilder(getContext());
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            TransactionDAO transactionDAO = new TransactionDAO(getActivity());

            TransactionObject transactionObject = transactionDAO.findTransactionWithId(idTransaction);

            // The specific error is added before throwing so that the catch block, which adds
            // GENERIC_ERROR only to an empty list, keeps this one instead.
            if(transactionObject == null)
            {
                // TRANSACTION_NOT_FOUND
                errorsList.add(ErrorsEnum.TRANSACTION_NOT_FOUND);
                throw new Exception("Your transaction was not found in base");
            }
            else if(transactionObject.getTransactionStatus().equals(TransactionStatusEnum.APPROVED) || transactionObject.getTransactionStatus().equals(TransactionStatusEnum.PARTIAL_APPROVED)){

                stoneCancellation = new StoneCancellation();
                stoneCancellation.setAmount(transactionObject.getAmount());

                // A null, empty or whitespace-only recipient id falls back to the initiator
                // transaction key, so the advice always carries one of the two identifiers.
                if(transactionObject.getRecipientTransactionIdentification() == null || transactionObject.getRecipientTransactionIdentification().trim().equals(""))
                {
                    stoneCancellation.setRecipientTransactionIdentification(transactionObject.getInitiatorTransactionKey());
                }
                else
                {
                    stoneCancellation.setRecipientTransactionIdentification(transactionObject.getRecipientTransactionIdentification());
                }

                stoneCancellation.setSaleAffiliationKey(GlobalInformations.getUserModel().getMerchantSak());
                // The stored date and time strings are joined with a literal "T" between them and
                // are not reformatted here.
                stoneCancellation.setTransactionDateTime(transactionObject.getDate() + "T" + transactionObject.getTime());

                AcceptorCancellationAdvice requestCancellation = xmlBuilder.createCancellationRequest(stoneCancellation);

                // The serializer is given the list of classes it must bind; the reply uses its own
                // list at the next step.
                Class[] classArray = new Class[]{AcceptorCancellationAdvice.class};

                String requestXml = xmlBuilder.serializeObject(classArray, requestCancellation);

                ConnectionPost connectionPost = new ConnectionPost(getActivity());
                String response = connectionPost.execute("https://micropos.payments.example/CancellationAdvice", requestXml);

                Class[] responseClassArray = new Class[]{AcceptorCancellationAdviceResponse.class};

                // The cast and the chained getters below assume a complete reply; a wrong type or
                // a missing node throws, and the catch then records GENERIC_ERROR.
                AcceptorCancellationAdviceResponse cancellationResponse = (AcceptorCancellationAdviceResponse) xmlBuilder.deserializeXml(responseClassArray, response);

                // Each branch repeats the same getter chain, and the Approved branch is the only
                // one that changes the stored status. Declined, PartialApproved and any other code
                // leave the status as it was.
                if(cancellationResponse.getData().getCancellationAdviceResponse().getTransaction().getResponseCode().equals(ResponseCodeEnum.Approved))
                {
                    messageFromAuthorize = "Cancelamento realizado com sucesso.";
                    statusAsString = "Cancelamento aprovado";
                    transactionObject.setTransactionStatus(TransactionStatusEnum.CANCELLED);

                }else if(cancellationResponse.getData().getCancellationAdviceResponse().getTransaction().getResponseCode().equals(ResponseCodeEnum.Declined))
                {
                    messageFromAuthorize = "O cancelamento não pode ser realizado.";
                    statusAsString = "Cancelamento negado";
                }
                else if(cancellationResponse.getData().getCancellationAdviceResponse().getTransaction().getResponseCode().equals(ResponseCodeEnum.PartialApproved))
                {
                    messageFromAuthorize = "O cancelamento foi parcialmente aprovado";
                    statusAsString = "Cancelamento aprovado parcialmente";
                }
                else
                {
                    messageFromAuthorize = "Desculpe, um erro ocorreu, tente novamente.";
                    statusAsString = "Erro";
                }
                // The update runs for every handled response code, so on a non-approved code the
                // same status is written back.
                transactionDAO.update(transactionObject);
                // True here means a reply was received and mapped, not that the cancellation was
                // approved; the outcome is in the status text.
                success = true;
            }
            else
            {
                // TRANSACTION_NOT_APPROVED
                errorsList.add(ErrorsEnum.TRANSACTION_NOT_APPROVED);
                // Thrown after recording TRANSACTION_NOT_APPROVED so the catch keeps that error;
                // no request is sent in this case.
                throw new Exception("Your can't cancel a non approved transaction");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors recorded before a throw take priority, and the generic error covers failures
            // such as parsing or network exceptions.
            if (errorsList.isEmpty())
                errorsList.add(ErrorsEnum.GENERIC_ERROR);
        }
        return success;
    }

    public String getMessageFromAuthorize() {
        return messageFromAuthorize;
    }

    public String getStatusAsString() {
        return statusAsString;
    }
}
