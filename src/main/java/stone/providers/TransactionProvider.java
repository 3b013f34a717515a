/*
 * Runs one card payment on a connected pinpad as a background task and returns whether it
 * completed. doInBackground first checks setup and probes the pinpad, then reads the card (GCR).
 * Chip cards go through GOC and contactless, and PIN-entered swipes go through GPN. It then saves
 * a TransactionObject, posts an XML authorisation request and stores the reply. For chip cards it
 * sends FNC to finish the card side, then shows a closing message (RMC). The command fields filled
 * along the way are shared state that later steps read, so the order of calls inside
 * doInBackground matters.
 */
package stone.providers;

import android.app.Activity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import stone.application.ConnectionPost;
import stone.application.enums.CardBrandEnum;
import stone.application.enums.ErrorsEnum;
import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.classes.AcceptorAuthorisationRequest;
import stone.application.xml.classes.AcceptorAuthorisationResponse;
import stone.application.xml.classes.Aid;
import stone.application.xml.classes.AidTable;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.cache.ApplicationCache;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.exception.CommandResponseException;
import stone.exception.ValidationException;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.dsp.DspRequestCommand;
import stone.providers.commands.dsp.DspResponseCommand;
import stone.providers.commands.fnc.FncRequestCommand;
import stone.providers.commands.fnc.FncResponseCommand;
import stone.providers.commands.gcr.GcrRequestCommand;
import stone.providers.commands.goc.GocRequestCommand;
import stone.providers.commands.goc.GocResponseCommand;
import stone.providers.commands.gpn.GpnEntry;
import stone.providers.commands.gpn.GpnRequestCommand;
import stone.providers.commands.gpn.GpnResponseCommand;
import stone.providers.commands.rmc.RmcRequestCommand;
import stone.providers.commands.rmc.RmcResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.StoneTransaction;
import stone.utils.StopWatch;
import stone.utils.Utilities;

/**
 * Background task that drives the pinpad command sequence and the authorisation request for a
 * single StoneTransaction. It reports failures through the inherited errorsList and success flag.
 */
public class TransactionProvider extends Utilities.RequestAsyncTaskAbstract {


    /**
     * Card type values returned by GCR: 3 (EMV_ICC) and 6 (EMV_CTLS) both send the flow to the
     * chip path through GOC instead of the stripe path.
     */
    private final int EMV_ICC = 3;
    private final int EMV_CTLS = 6;

    /**
     * Application type sent in the GCR request, chosen from the transaction's type in
     * sendGcrCommand: "1" for credit, "2" for any other type.
     */
    public static final String TYPE_DEBIT = "2";
    public static final String TYPE_CREDIT = "1";

    StoneTransaction stoneTransaction;
    /**
     * Times the authorisation request and reply; the elapsed time is stored on the transaction
     * record.
     */
    StopWatch stopWatch = new StopWatch();
    CommandReader commandReader;
    CommandWriter commandWriter;

    ApplicationCache applicationCache;
    XmlBuilder xmlBuilder;
    TransactionDAO transactionDAO;
    TransactionObject transactionObject;
    /**
     * Set in sendGcrCommand and read later by doInBackground and callGocCommand for the amount and
     * acquirer index. It must be filled before either of them runs.
     */
    GcrRequestCommand gcrRequestCommand;
    /**
     * Stays null on the stripe path, so doInBackground tests it to tell chip transactions from
     * swiped ones.
     */
    GocRequestCommand gocRequestCommand;
    GocResponseCommand gocResponseCommand;
    FncResponseCommand fncResponseCommand;
    GpnResponseCommand gpnResponseCommand;

    GcrResponseCommand gcrResponseCommand;
    /**
     * Second track split on '=': index 0 holds the card number, and index 1 carries the service
     * code at characters 4 to 6.
     */
    String[] gcrSecondTrail;

    /**
     * First action message from the authorisation reply, exposed through getMessageFromAuthorize;
     * it stays null when the reply has no actions.
     */
    private String messageFromAuthorize;
    private String statusAsString;

    /**
     * Set only on the chip path from the FNC result. When it is null, the closing display falls
     * back to "RETIRE O CARTAO".
     */
    String feedbackMessage = null;

    /**
     * Builds the cache, XML, database and record helpers from the activity. The pinpad reader and
     * writer are created later, inside doInBackground.
     */
    public TransactionProvider(Activity activity, StoneTransaction stoneTransaction){
        super(activity);
        setActivity(activity);
        this.stoneTransaction = stoneTransaction;
        applicationCache = new ApplicationCache(activity);
        xmlBuilder = new XmlBuilder(getContext());
        transactionDAO = new TransactionDAO(getContext());
        transactionObject = new TransactionObject(stoneTransaction);
    }

    /**
     * Returns the inherited success flag, which is set to true only after every step has passed.
     * Any exception is caught here, and GENERIC_ERROR is added only when no more specific error
     * was recorded first.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Reader and writer must exist before runInternalsValidations, because that method
            // already sends a DSP command through them.
            commandWriter = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);
            commandReader = new CommandReader(this.getContext(),GlobalInformations.inputStream, GlobalInformations.outPutStream);

            //RUN ALL VALIDATIONS INTERNALS
            runInternalsValidations();

            gcrResponseCommand = sendGcrCommand();
            // Assumes the second track contains '='; the stripe branches below index [1] without
            // checking.
            gcrSecondTrail = gcrResponseCommand.getSecondTrack().split("=");

            if (gcrResponseCommand.getCardType() == EMV_ICC || gcrResponseCommand.getCardType() == EMV_CTLS){
                /*** CARTAO COM CHIP ***/
                callGocCommand(gcrRequestCommand.getAmount());
            }else{

                // A swiped card whose service code is not chip-type but does require a PIN
                // collects the PIN with GPN. A swipe that matches neither branch goes on to
                // authorisation with no PIN block.
                if (!isEmv(gcrSecondTrail[1].substring(4,7)) && isRequiredPin(gcrSecondTrail[1].substring(4,7))){
                    /*** TARJA E INSERIU SENHA ***/
                    callGpnCommand(gcrRequestCommand.getAmount());
                }else if(isEmv(gcrSecondTrail[1].substring(4,7)) && isRequiredPin(gcrSecondTrail[1].substring(4,7))){
                    /*** CARTAO COM CHIP PASSADO NA TARJA ***/
                    if (this.applicationCache.readArchiveFromCache(GlobalInformations.FILE_TARGE_PASS) == null){
                        this.errorsList.add(ErrorsEnum.PASS_TARGE_WITH_CHIP);
                        applicationCache.saveObject(GlobalInformations.FILE_TARGE_PASS, "PassTargeWithChip");
                        throw new CommandResponseException("User is trying to pass stripe on a card that possiu chip");
                    }
                    applicationCache.deleteFile(GlobalInformations.FILE_TARGE_PASS);
                    callGpnCommand(gcrRequestCommand.getAmount());

                }
            }

            // The record is inserted first so the database id can be read back and stored on the
            // object. Every later update targets that row.
            transactionDAO.insert(transactionObject);
            transactionObject.setIdFromBase(transactionDAO.getLastTransactionId());
            transactionObject.setInstalmentTransaction(stoneTransaction.getInstalmentTransactionEnum());
            transactionObject.setTypeOfTransaction(stoneTransaction.getTypeOfTransaction());
            transactionObject.setCardHolderNumber(gcrSecondTrail[0]);
            transactionDAO.update(transactionObject);
            // Time and date are set after this update, so they are saved only by the update
            // further down.
            transactionObject.setTime(GlobalInformations.FORMAT_HOUR.format(new Date()));
            transactionObject.setDate(GlobalInformations.FORMAT_DATE.format(new Date()));


            // On the chip path the name comes from GCR and the cryptogram from the GOC EMV data.
            // On the stripe path the name is the second '^'-separated field of the first track.
            if (gocResponseCommand != null) {
                transactionObject.setCardHolderName(gcrResponseCommand.getCardHolderName());
                transactionObject.setArcq(getArqc(gocResponseCommand.getEmvData()));
            } else {
                transactionObject.setCardHolderName(gcrResponseCommand.getFirstTrack().split("\\^")[1]);
            }
            transactionObject.setCardBrand(getCardBrand(gcrSecondTrail[0]));
            transactionDAO.update(transactionObject);

            // gocResponseCommand and gpnResponseCommand may be null here, depending on which card
            // path ran.
            AcceptorAuthorisationRequest requestAuthorize = xmlBuilder.createAuthorisationRequest(gcrResponseCommand, gocResponseCommand, gpnResponseCommand, stoneTransaction);
            transactionObject.setInstalmentType(requestAuthorize.getData().getAuthorisationRequest().getTransaction().getTransactionDetails().getRecurringTransaction().getInstalmentType());
            transactionObject.setInitiatorTransactionKey(requestAuthorize.getData().getAuthorisationRequest().getTransaction().getInitiatorTransactionIdentification());

            Class[] classArray = new Class[1];
            classArray[0] = AcceptorAuthorisationRequest.class;
            String requestXml = xmlBuilder.serializeObject(classArray, requestAuthorize);
            ConnectionPost connectionPost = new ConnectionPost(getActivity());
            // Timing covers only the request and reply, not the XML building or parsing.
            stopWatch.startCount();
            String response;

            // The developer flag decides which gateway endpoint receives the request.
            if (GlobalInformations.isDeveloper()){
                //DEVELOPER PASS TRANSACTION TO QA SERVER
                response = connectionPost.executeTest("http://hom.pos-gateway.example/Authorize", requestXml);
            }else{
                //PRODUCTION PASS TRANSACTION TO PROD SERVER
                response = connectionPost.execute("https://prod.pos-gateway.example/Authorize", requestXml);
            }
            transactionObject.setTimeToPassTransaction(stopWatch.stopCountAndGetTime());

            Class[] responseClassArray = new Class[1];
            responseClassArray[0] = AcceptorAuthorisationResponse.class;
            AcceptorAuthorisationResponse authorizationResponse = (AcceptorAuthorisationResponse) xmlBuilder.deserializeXml(responseClassArray, response);

            // A missing reply and an acceptor rejection are both failures. Only the rejection is
            // first saved to the database with status REJECTED.
            if (authorizationResponse == null){
                this.errorsList.add(ErrorsEnum.NULL_RESPONSE);
                throw new Exception("Authorize response is null");
            }else{
                if (authorizationResponse.getAcceptorRejection() != null){
                    transactionObject.setTransactionStatus(TransactionStatusEnum.REJECTED);
                    transactionDAO.update(transactionObject);
                    this.errorsList.add(ErrorsEnum.ACCEPTOR_REJECTION);
                    throw new Exception("Transaction rejected");
                }
            }

            // Only the first action's message is kept.
            if (authorizationResponse.getData().getAuthorisationResponse().getTransactionResponse().getAction() != null){
                this.messageFromAuthorize = authorizationResponse.getData().getAuthorisationResponse().getTransactionResponse().getAction().get(0).getMessageToPresent().getMessageContent();
            }

            transactionObject.setRecipientTransactionIdentification(authorizationResponse.getData().getAuthorisationResponse().getTransaction().getRecipientTransactionIdentification());
            transactionObject.setAuthorizationCode(authorizationResponse.getData().getAuthorisationResponse().getTransactionResponse().getAuthorisationResult().getAuthorisationCode());
            transactionObject.setIccRelatedData(authorizationResponse.getData().getAuthorisationResponse().getTransaction().getTransactionDetails().getIccRelatedData());
            transactionObject.setTransactionReference(authorizationResponse.getData().getAuthorisationResponse().getTransaction().getTransactionIdentification().getTransactionReference());
            transactionObject.setAid(getAidFromRecidx(gcrResponseCommand.getRecidx()));
            // Must run before callFncCommand, because it sets the action code that FNC sends back
            // to the card.
            getTransactionStatus(authorizationResponse);

            // Only chip transactions finish with FNC. A failing FNC status already throws inside
            // callFncCommand, so the null check is a second guard.
            if (gocResponseCommand != null){
                callFncCommand(authorizationResponse, gocRequestCommand);
                if (fncResponseCommand == null){
                    if (!transactionObject.getActionCode().equals("00") && !transactionObject.getActionCode().equals("10")){

                    }
                    this.errorsList.add(ErrorsEnum.ERROR_RESPONSE_COMMAND);
                    throw new Exception("Your FNC response is null");
                }
                // Status 0 maps the card decision to a message: 0 approved, 1 declined by card, 2
                // declined by network. Status 0x43 and 0x44 have their own messages. Any other
                // value leaves the message null.
                if (fncResponseCommand.getStatus() == 0){



                    switch (fncResponseCommand.getDecision()){
                        case 0:
                            feedbackMessage = "TRANSACAO APROVADA";
                            break;
                        case 1:
                            feedbackMessage = "TRANSACAO NEGADA PELO CARTAO";
                            break;
                        case 2:
                            feedbackMessage = "TRANSACAO NEGADA PELA REDE";
                            break;
                    }
                }else {
                    switch (fncResponseCommand.getStatus()) {
                        case 0x43:
                            feedbackMessage = "CARTAO ESTA INVALIDADO";
                            break;
                        case 0x44:
                            feedbackMessage = "ICC COM PROBLEMAS";
                            break;
                    }
                }
            }


            // The reply of each RMC is read so the next command does not pick up a stale response.
            // Swiped cards always get the remove-card message because feedbackMessage is set only
            // on the chip path.
            if(feedbackMessage != null){
                RmcRequestCommand rmcRequestCommand = new RmcRequestCommand();
                rmcRequestCommand.setMessage(feedbackMessage);
                commandWriter.writeRequest(rmcRequestCommand);
                RmcResponseCommand rmcResponseCommand = (RmcResponseCommand)commandReader.getResponse();
            }else{
                RmcRequestCommand rmcRequestCommand = new RmcRequestCommand();
                rmcRequestCommand.setMessage("RETIRE O CARTAO");
                commandWriter.writeRequest(rmcRequestCommand);
                RmcResponseCommand rmcResponseCommand = (RmcResponseCommand)commandReader.getResponse();
            }

            // This last update saves the date, time, authorisation fields and status gathered
            // since the previous save.
            transactionDAO.update(transactionObject);
            success = true;


        }catch (Exception e){
            e.printStackTrace();
            if (errorsList.isEmpty())
                errorsList.add(ErrorsEnum.GENERIC_ERROR);
        }
        return success;
    }

    /**
     * Adds nothing to the parent's post-execution handling.
     */
    @Override
    protected void onPostExecute(Boolean aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Maps the authorisation result to a display string, a record status and a two-character
     * action code. Approved gives "00", PartialApproved gives "10", Declined and TechnicalError
     * give "05". Any other result changes only the display text and leaves the status and action
     * code as they were. Saves the record either way.
     */
    private void getTransactionStatus(AcceptorAuthorisationResponse authorizationResponse){
        ResponseCodeEnum responseCode = authorizationResponse.getData().getAuthorisationResponse().getTransactionResponse().getAuthorisationResult().getResponseToAuthorisation().getResponse();

        switch (responseCode){
            case Approved:
                this.statusAsString = "Aprovado";
                transactionObject.setTransactionStatus(TransactionStatusEnum.APPROVED);
                transactionObject.setActionCode("00");
                break;
            case PartialApproved:
                this.statusAsString = "Parcialmente aprovado";
                transactionObject.setTransactionStatus(TransactionStatusEnum.PARTIAL_APPROVED);
                transactionObject.setActionCode("10");
                break;
            case Declined:
                this.statusAsString = "Negado";
                transactionObject.setTransactionStatus(TransactionStatusEnum.DECLINED);
                transactionObject.setActionCode("05");
                break;
            case TechnicalError:
                this.statusAsString = "Erro t\u00e9cnico";
                transactionObject.setTransactionStatus(TransactionStatusEnum.TECHNICAL_ERROR);
                transactionObject.setActionCode("05");
                break;
            default:
                this.statusAsString = "Desconhecido";
                break;
        }

        transactionDAO.update(transactionObject);
    }

    /**
     * Asks the pinpad to collect a PIN for a swiped card using the track card number. It stores
     * the response in the field and returns it, and throws after discoverError when the pinpad
     * reports failure.
     */
    private GpnResponseCommand callGpnCommand(Long amount) throws CommandResponseException {

        GpnRequestCommand gpnRequestCommand = new GpnRequestCommand();
        gpnRequestCommand.setMethod(3L);
        gpnRequestCommand.setKeydix(16L);
        gpnRequestCommand.setWkenc("00000000000000000000000000000000");
        gpnRequestCommand.setPan(gcrSecondTrail[0]);

        String message;

        // Amounts of up to 7 digits in cents fit the labelled layout. For example, 500 formats to
        // "5,00" and is padded to ten characters between "VALOR:" and "senha:". Longer amounts
        // drop the label and pad the value on the right to 16 characters.
        if (amount.toString().length() <= 7){
            message = "VALOR:" + padLeft(getValue(amount), ' ', 10) + "senha:";
        }else{
            message = padRight(getValue(amount), ' ', 16) + "senha:";
        }


        gpnRequestCommand.entreisList.add(new GpnEntry(4L, 12L, message));

        commandWriter.writeRequest(gpnRequestCommand);
        gpnResponseCommand = (GpnResponseCommand) commandReader.getResponse();

        if(gpnResponseCommand.sucessInRequest()) {
            return gpnResponseCommand;
        }else{
            discoverError(gpnResponseCommand.getStatus());
            throw new CommandResponseException("You got error: "+gpnResponseCommand.getStatus()+" in your request. Check the documentation for more details.");
        }



    }
    /**
     * Starts chip processing with the GCR amount and acquirer index and shows "R$" plus the
     * formatted amount with a "PIN:" prompt. It stores the response in the field that
     * doInBackground later tests for the chip path. tags1 is a fixed tag list that callFncCommand
     * reuses.
     */
    private GocResponseCommand callGocCommand(Long amount) throws CommandResponseException {



        gocRequestCommand = new GocRequestCommand();
        gocRequestCommand.setAcrprPinMsg("R$" + getValue(amount));
        gocRequestCommand.setAcrprPinMsg2("PIN:");
        gocRequestCommand.setAcrprBypassPin(false);
        gocRequestCommand.setCashback(0L);
        gocRequestCommand.setConnect(false);
        gocRequestCommand.setExclist(false);
        gocRequestCommand.setFlrlimit("0");
        gocRequestCommand.setKeydix(16L);
        gocRequestCommand.setMethod(3L);
        gocRequestCommand.setMtpbrs(0);
        gocRequestCommand.setRiskman(false);
        gocRequestCommand.setTags1("5F2A82959A9C9F029F109F1A9F269F279F349F369F339F379F1E");
        gocRequestCommand.setTpbrs(0);
        gocRequestCommand.setTvbrs("0");
        gocRequestCommand.setWkenc("0");
        gocRequestCommand.setAmount(amount);
        // Reads the acquirer index from the GCR request, so sendGcrCommand must have run first; it
        // is always "16" there.
        gocRequestCommand.setGcrAcqidx(Integer.parseInt(gcrRequestCommand.getAcqidxreq()));

        commandWriter.writeRequest(gocRequestCommand);
        gocResponseCommand = (GocResponseCommand) commandReader.getResponse();

        if(gocResponseCommand.sucessInRequest()) {
            return gocResponseCommand;
        }else{
            discoverError(gocResponseCommand.getStatus());
            throw new CommandResponseException("You got error: "+gocResponseCommand.getStatus()+" in your request. Check the documentation for more details.");
        }
    }

    /**
     * Completes the chip transaction on the card. When the authorisation carries ICC data, it
     * sends that data with the GOC tag list; otherwise it sends empty strings. The response code
     * sent is the action code set by getTransactionStatus.
     */
    private FncResponseCommand callFncCommand(AcceptorAuthorisationResponse response, GocRequestCommand gocRequestCommand) throws CommandResponseException {

        FncRequestCommand fncRequestCommand = new FncRequestCommand();
        String iccData = response.getData().getAuthorisationResponse().getTransaction().getTransactionDetails().getIccRelatedData();

        if (iccData != null){
            fncRequestCommand.setTags(gocRequestCommand.getTags1());
            fncRequestCommand.setIssuerDataEmv(iccData);
        }else{
            fncRequestCommand.setTags("");
            fncRequestCommand.setIssuerDataEmv("");
        }
        // Communication status is always "0" here, because this method is reached only after a
        // reply was received and parsed.
        fncRequestCommand.setCommunicationStatus("0");
        fncRequestCommand.setAuthorizationResponseCode(transactionObject.getActionCode());

        commandWriter.writeRequest(fncRequestCommand);
        fncResponseCommand = (FncResponseCommand) commandReader.getResponse();

        if(fncResponseCommand.sucessInRequest()) {
            return fncResponseCommand;
        }else{
            discoverError(fncResponseCommand.getStatus());
            throw new CommandResponseException("You got error: "+fncResponseCommand.getStatus()+" in your request. Check the documentation for more details.");
        }
    }

    /**
     * Requests a card read for the transaction amount. The amount string goes through
     * Long.parseLong, so by this point it must be plain digits in cents.
     */
    private GcrResponseCommand sendGcrCommand() throws CommandResponseException {
        /*** CONFIGURA PEDIDO GCR ***/

        GcrRequestCommand gcrRequestCommand = new GcrRequestCommand();
        gcrRequestCommand.setAcqidxreq("16");
        gcrRequestCommand.setAmount(Long.parseLong(stoneTransaction.getAmount()));

        if (stoneTransaction.getTypeOfTransaction() == TypeOfTransactionEnum.CREDIT){
            gcrRequestCommand.setApptypreq(TYPE_CREDIT);
        }else{
            gcrRequestCommand.setApptypreq(TYPE_DEBIT);
        }

        // The local request shadows the field, so it is copied to the field for later use by
        // callGocCommand and doInBackground.
        this.gcrRequestCommand = gcrRequestCommand;

        commandWriter.writeRequest(gcrRequestCommand);
        GcrResponseCommand gcrResponseCommand = (GcrResponseCommand) commandReader.getResponse();

        if(gcrResponseCommand.sucessInRequest()) {
            return gcrResponseCommand;
        }else{
            discoverError(gcrResponseCommand.getStatus());
            throw new CommandResponseException("You got error: "+gcrResponseCommand.getStatus()+" in your request. Check the documentation for more details.");
        }
    }

    /**
     * Checks in order: the merchant file is cached, the AID/CAPK tables exist, a user model is
     * set, a pinpad list exists, the pinpad answers a DSP probe, and the amount is nonzero. Each
     * failure records its own error and throws ValidationException.
     */
    private void runInternalsValidations() throws ValidationException{

        if (this.applicationCache.readArchiveFromCache(GlobalInformations.FILE_MERCHANT) == null){
            this.errorsList.add(ErrorsEnum.NO_ACTIVE_APPLICATION);
            throw new ValidationException(" If you don't run ActiveApplicationProvider.\nRun to active your application and can pass transactions.");
        }
        if (!this.applicationCache.checkIfHasTables()){
            this.errorsList.add(ErrorsEnum.TABLES_NOT_FOUND);
            throw new ValidationException("Tables AID or CAPK not found.\nTo download tables, run the DownloadTablesProvider.");
        }
        if (GlobalInformations.getUserModel() == null){
            this.errorsList.add(ErrorsEnum.UNKNOWN_TYPE_OF_USER);
            throw new ValidationException("Maybe you forgot to call StoneStart");
        }
        if (GlobalInformations.getPinpadListSize() == null){
            this.errorsList.add(ErrorsEnum.PINPAD_CONNECTION_NOT_FOUND);
            throw new ValidationException("Connection not found with Pinpad. Try call BluetoothConnectionProvider.");
        }

        // Any failure of the probe, including an exception from the reader, clears the pinpad list
        // so a new connection is required.
        try{
            commandWriter.writeRequest(new DspRequestCommand().setMessage("ACME CARD SYSTEM"));
            DspResponseCommand dspResponseCommand = (DspResponseCommand) commandReader.getResponse();

            if(!dspResponseCommand.sucessInRequest())
                throw new ValidationException("Connection not found with Pinpad. Try call BluetoothConnectionProvider.");
        }catch (Exception e){
            GlobalInformations.removeAllPinpadsFromList();
            this.errorsList.add(ErrorsEnum.PINPAD_CONNECTION_NOT_FOUND);
            throw new ValidationException("Connection not found with Pinpad. Try call BluetoothConnectionProvider.");
        }

        if (stoneTransaction.getAmount() == null){
            this.errorsList.add(ErrorsEnum.INVALID_AMOUNT);
            throw new ValidationException("Your amount in StoneTransaction is null");
        }else{
            String amount = stoneTransaction.getAmount();

            // The check strips "R$", commas and dots before parsing, so "R$1,50" becomes 150 and
            // passes. A value that is still not an integer throws NumberFormatException, which
            // ends up as GENERIC_ERROR in doInBackground.
            if (amount.equals("") || Integer.parseInt(amount.trim().replace("R$", "").replace(",", "").replace(".", "")) == 0){
                this.errorsList.add(ErrorsEnum.INVALID_AMOUNT);
                throw new ValidationException("Your amount in StoneTransaction is "+ stoneTransaction.getAmount()+". This isn't a valid value.");
            }
        }
    }

    public GcrRequestCommand getGcrRequestCommand() {
        return gcrRequestCommand;
    }

    /**
     * Converts cents to a decimal string with '.' grouping and ',' decimals and an empty currency
     * symbol. For example, 1234567 becomes 12.345,67, plus any spacing from the default locale's
     * currency pattern.
     */
    public static String getValue(Long amount){
        NumberFormat format = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        symbols.setGroupingSeparator('.');
        symbols.setMonetaryDecimalSeparator(',');
        ((DecimalFormat) format).setDecimalFormatSymbols(symbols);
        return format.format(Double.parseDouble(amount.toString()) / 100);
    }

    /**
     * Prepends the padding character until the length is reached; input that is already long
     * enough is returned unchanged.
     */
    private String padLeft(String message, char padding, int length) {
        while(message.length() < length) {
            message = padding + message;
        }
        return message;
    }

    private String padRight(String message, char padding, int length) {
        while(message.length() < length) {
            message = message + padding;
        }
        return message;
    }

    /**
     * Treats a service code whose first digit is 2 or 6 as chip-capable; every other digit returns
     * false. A non-digit first character throws NumberFormatException.
     */
    private boolean isEmv (String serviceCode){
        int value = Integer.parseInt(serviceCode.substring(0, 1));
        switch (value){
            case 2:
                return true;
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Treats a third service-code digit of 0, 3, 5, 6 or 7 as requiring a PIN.
     */
    private boolean isRequiredPin(String serviceCode){
        switch (serviceCode.substring(2, 3)){
            case "0":
                return true;
            case "3":
                return true;
            case "5":
                return true;
            case "6":
                return true;
            case "7":
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks a brand from the card number prefix and then checks the length. For example, "5412…"
     * has a prefix from 51 to 55 by string comparison and gives MASTERCARD if it is 16 digits.
     * When a prefix matches but the length does not, the result is null; unmatched prefixes give
     * UNKNOWN. Numbers shorter than four characters make substring throw.
     */
    private CardBrandEnum getCardBrand(String cardNumber){
        String digit1 = cardNumber.substring(0, 1);
        String digit2 = cardNumber.substring(0, 2);
        String digit3 = cardNumber.substring(0, 3);
        String digit4 = cardNumber.substring(0, 4);

        CardBrandEnum cardBrand = null;


        if (digit1.equals("4")) {
            if (cardNumber.length() == 13 || cardNumber.length() == 16) {
                cardBrand = CardBrandEnum.VISA;
            }
        } else if (digit2.compareTo("51") >= 0 && digit2.compareTo("55") <= 0) {
            if (cardNumber.length() == 16) {
                cardBrand = CardBrandEnum.MASTERCARD;
            }
        } else if (digit2.equals("34") || digit2.equals("37")) {
            if (cardNumber.length() == 15) {
                cardBrand = CardBrandEnum.AMERICAN_EXPRESS;
            }
        } else if (digit4.equals("2014") || digit4.equals("2149")) {
            if (cardNumber.length() == 15) {
                cardBrand = CardBrandEnum.EN_ROUTE;
            }
        } else if (digit2.equals("36") || digit2.equals("38") || (digit3.compareTo("300") >= 0 && digit3.compareTo("305") <= 0)) {
            if (cardNumber.length() == 14) {
                cardBrand = CardBrandEnum.DINERS_CLUB;
            }
        } else {
            cardBrand = CardBrandEnum.UNKNOWN;
        }

        return cardBrand;
    }

    public String getMessageFromAuthorize() {
        return messageFromAuthorize;
    }
    
    public String getStatusAsString() {
        return statusAsString;
    }

    /**
     * Deserializes the cached AID table and scans it for the row whose recidx equals the one GCR
     * returned. It returns that row's application id, or null when no row matches.
     */
    private String getAidFromRecidx(int recidix){
        XmlBuilder xmlBuilder = new XmlBuilder(getContext());
        String aidCached = this.applicationCache.readArchiveFromCache(GlobalInformations.FILE_TABLE_AID);
        AidTable aidTable = (AidTable) xmlBuilder.deserializeXml(new Class[]{AidTable.class}, aidCached);

        for (Aid row : aidTable.aids){
            if (Integer.parseInt(row.getRecidx()) == recidix)
                return row.getApplicationId();
        }

        return null;
    }

    /**
     * Parses hex TLV data into a tag-to-value map and returns the value of tag "9F26". A first tag
     * byte whose low five bits are all set takes the next byte too: "9F" & 0x1F = 0x1F, so "9F26"
     * is one tag. A length byte above 127 gives a count of following length bytes, so "81" means
     * the next byte holds the length. Lengths count bytes, so they are doubled to get hex
     * characters.
     */
    private String getArqc(String emvData){

        if (emvData == null || emvData.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }

        Map<String, String> hashMap = new HashMap<>();
        int i = 0;

        while (i < emvData.length()) {
            try {
                String key = emvData.substring(i, i += 2);
                if ((Integer.parseInt(key, 16) & 0x1f) == 0x1f) {
                    key += emvData.substring(i, i += 2);
                }

                String len = emvData.substring(i, i += 2);

                int length = Integer.parseInt(len, 16);
                if (length > 127) {
                    int bytesLength = length - 128;
                    len = emvData.substring(i, i += bytesLength * 2);
                    length = Integer.parseInt(len, 16);
                }

                length *= 2;
                String value = emvData.substring(i, i += length);

                hashMap.put(key, value);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }

        return hashMap.get("9F26").toString();
    }

    /**
     * Shows a message on the pinpad and reads the DSP reply so the request/response stream stays
     * in step.
     */
    private void writePinpadDisplay(String messageToWrite){
        DspRequestCommand dspRequestCommand = new DspRequestCommand();
        dspRequestCommand.setMessage(messageToWrite);

        commandWriter.writeRequest(dspRequestCommand);

        DspResponseCommand responseDsp = (DspResponseCommand) commandReader.getResponse();
    }

}
