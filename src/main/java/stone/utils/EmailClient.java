/*
 * Sends HTML email over SMTP with JavaMail and builds the HTML receipt to send. The class is its
 * own Authenticator: sendEmail passes it to Session.getInstance together with the properties from
 * getProperties, and the session calls getPasswordAuthentication for the stored user and password.
 * receiptAsHtml reads a transaction from the local database and merchant data from the global user
 * model. It returns markup that a caller can pass to setMessageToSent before calling sendEmail.
 * The five-argument constructor also replaces the process-wide default CommandMap, so creating an
 * instance affects other JavaMail code in the same process.
 */
package stone.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import stone.application.enums.TransactionStatusEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.xml.enums.InstalmentTypeEnum;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;

public class EmailClient extends Authenticator {

    private String smtpHost;
    /**
     * Goes into mail.smtp.port, while sport goes into mail.smtp.socketFactory.port; both default
     * to 587 and stay strings because they go straight into Properties.
     */
    private String smtpPport = "587";
    private String sport = "587";

    private String user;
    private String password;
    private String from;
    private String sendTo;
    private String subject;
    /**
     * HTML body used by sendEmail; it must be set, for example with the output of receiptAsHtml,
     * before sending.
     */
    private String messageToSent;

    /**
     * Drives mail.smtp.auth; the five-argument constructor sets it to true.
     */
    private boolean auth;
    /**
     * True by default, which adds mail.debug so JavaMail logs the SMTP exchange.
     */
    private boolean debuggable = true;

    private Multipart multipart;

    /**
     * Leaves every field except the ports and the debug flag unset and skips the mailcap setup.
     * from has no setter, so validateEmailClient, which dereferences it, needs the other
     * constructor.
     */
    public EmailClient() {}

    public EmailClient(String smtpHost, String yourUser, String yourPassword, String sendTo,
                               String subject) {
        this.smtpHost = smtpHost;
        this.user = yourUser;
        this.password = yourPassword;
        // The sender address is the login user.
        this.from = yourUser;
        this.sendTo = sendTo;
        this.subject = subject;
        this.auth = true;
        this.multipart = new MimeMultipart();


        // The default CommandMap of javax.activation is a MailcapCommandMap, which the cast relies
        // on.
        MailcapCommandMap mailcapCommandMap = (MailcapCommandMap) CommandMap.getDefaultCommandMap();

        // Each entry maps a MIME type to its JavaMail handler, so content set as text/html can be
        // encoded when the message is written; without a matching handler, sending fails for lack
        // of a data content handler.
        mailcapCommandMap.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mailcapCommandMap.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mailcapCommandMap.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mailcapCommandMap.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mailcapCommandMap.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

        // Installs the map as the default for the whole process, not only for this client.
        CommandMap.setDefaultCommandMap(mailcapCommandMap);
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSmtpPport() {
        return smtpPport;
    }

    public void setSmtpPport(String smtpPport) {
        this.smtpPport = smtpPport;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSendTo() {
        return sendTo;
    }

    public void setSendTo(String sendTo) {
        this.sendTo = sendTo;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public boolean isAuth() {
        return auth;
    }

    public String getMessageToSent() { return messageToSent; }

    public void setMessageToSent(String messageToSent) { this.messageToSent = messageToSent; }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    /**
     * True only when user, password, from and subject are non-empty and sendTo has at least one
     * character; every field must be non-null, since each is dereferenced.
     */
    public boolean validateEmailClient() {
        return !user.equals("")
                && !password.equals("") && sendTo.length() > 0
                && !from.equals("") && !subject.equals("");
    }


    @Override
    public String toString() {
        return "EmailClient{" +
                "smtpHost='" + smtpHost + '\'' +
                ", smtpPport='" + smtpPport + '\'' +
                ", sport='" + sport + '\'' +
                ", user='" + user + '\'' +
                ", password='" + password + '\'' +
                ", from='" + from + '\'' +
                ", sendTo='" + sendTo + '\'' +
                ", subject='" + subject + '\'' +
                '}';
    }

    /**
     * Called by the JavaMail session when the server asks for authentication.
     */
    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * Builds a fresh Properties on each call, so setter changes made before sendEmail take effect.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);

        if (debuggable){
            props.put("mail.debug", "true");
        }

        if (auth){
            props.put("mail.smtp.auth", "true");
        }

        props.put("mail.smtp.port", smtpPport);
        props.put("mail.smtp.socketFactory.port", sport);
        // A plain socket factory with no fallback means the connection starts unencrypted;
        // starttls.enable below lets JavaMail switch to TLS when the server offers it.
        props.put("mail.smtp.socketFactory.class",
                "javax.net.SocketFactory");
        props.put("mail.smtp.socketFactory.fallback", "false");

        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.starttls.enable","true");
        // Overwrites the value put under if (auth), so the key always ends as "true" or "false" to
        // match auth.
        props.put("mail.smtp.auth", String.valueOf(auth));


        return props;
    }

    /**
     * Returns true only when Transport.send completes; any exception, from address parsing to SMTP
     * errors, is printed and gives false.
     */
    public boolean sendEmail() {
        boolean response = false;
        try {
            // A new session is built on each call, with this object answering the authentication
            // request.
            Session session = Session.getInstance(this.getProperties(), this);
            MimeMessage msg = new MimeMessage(session);

            msg.setFrom(new InternetAddress(this.from));

            // The String overload parses sendTo as an address list, so several comma-separated
            // recipients are accepted.
            msg.setRecipients(Message.RecipientType.TO,
                    this.getSendTo());
            msg.setSubject(subject);
            msg.setSentDate(new Date());
            // The body goes out as a single HTML part.
            msg.setContent(this.getMessageToSent(), "text/html" );

            Transport.send(msg);
            response = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Returns null when the id matches no transaction or its status is not approved, cancelled or
     * partially approved. Otherwise it builds the receipt from fragments joined at the end.
     * Merchant name, address and document number come from GlobalInformations, so a user model
     * must already be loaded.
     */
    public String receiptAsHtml(Context context, int transactionId) {
        TransactionDAO transactionDAO = new TransactionDAO(context);
        TransactionObject transaction = transactionDAO.findTransactionWithId(transactionId);
        String receiptHtml = null;

        if (transaction != null) {
            if (transaction.getTransactionStatus().equals(TransactionStatusEnum.APPROVED)
                    || transaction.getTransactionStatus().equals(TransactionStatusEnum.CANCELLED)
                    || transaction.getTransactionStatus().equals(TransactionStatusEnum.PARTIAL_APPROVED)) {

                final String TOP  = "<html>" +
                        "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
                        "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> <tr> " +
                        "<td align=\"center\"><div style=\"width:350px; padding:20px 0;\"><img style=\"height:43px; margin:20px 0;\" alt=\"\" src=" +
                        GlobalInformations.URL_STONE_LOGO  + " /><br><br></div>" +
                        "<table width=\"350\" cellpadding=\"15\" style=\"background:#f5f4dd; border-right: 3px solid #d1d1d1; border-bottom: 3px solid #d1d1d1; font-family:Arial; padding:0 20px;\">" +
                        "<tr><td style=\"font-weight:bold; font-size: 14px; text-transform:uppercase;\" colspan=\"2\"><br><p style=\"text-align:center; font-size:14px; margin:0; padding:0;\"> " +
                        "VIA CLIENTE <br>";

                // Cancelled receipts get an extra centred line after the header; other statuses
                // get an empty string so the final concatenation stays the same.
                String CANCEL = null;
                if (transaction.getTransactionStatus().equals(TransactionStatusEnum.CANCELLED)) {
                    CANCEL = "<p style=\"text-align:center; font-size:14px; margin:0; padding:0;\">TRANSAÇÃO CANCELADA<br>";
                } else {
                    CANCEL = "";
                }

                // This fragment closes the inner table, and only cancelled receipts put a notice
                // inside it.
                String risk;
                if (transaction.getTransactionStatus().equals(TransactionStatusEnum.CANCELLED)) {
                    risk = "<tr><td colspan=\"2\"><p style=\"margin:0;padding:0;font-size:10px;font-weight:normal;text-align:center\">Cancelamento em analise, sujeito a disponibilidade de saldo e aprovacao do departamento financeiro.Favor acompanhar o solicitacao no Portal Stone</p></td></tr></table> ";
                } else {
                    risk = "<tr><td colspan=\"2\"><p style=\"margin:0;padding:0;font-size:10px;font-weight:normal;text-align:center\"></p></td></tr></table> ";
                }

                // Any type other than DEBIT is labelled as credit.
                String transactionType = null;
                if (transaction.getTypeOfTransaction().equals(TypeOfTransactionEnum.DEBIT)) {
                    transactionType = "DÉBITO";
                } else {
                    transactionType = "CRÉDITO";
                }

                // Address parts are joined in district, neighborhood, street order.
                String merchantAddress = String.format("%s, %s, %s", GlobalInformations.getUserModel().getMerchantAddress().getDistric(),
                        GlobalInformations.getUserModel().getMerchantAddress().getNeighborhood(),
                        GlobalInformations.getUserModel().getMerchantAddress().getStreet());

                final String FLAG_TYPE_ENAME_ADDRESS_CNPJ = "<span style=\"font-weight:normal;font-size:14px;\">" + transaction.getCardBrand() + " - " + transactionType + "</span></p>" +
                        "<br><span style=\"font-weight:normal; text-align:left; text-align:left;\">- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -</span>" +
                        "<br><p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + GlobalInformations.getUserModel().getMerchantName() + "</p>" +
                        "<p style=\"margin:0; padding:0; font-size:14px; font-weight:normal; text-align:left;\">" + merchantAddress + "</p>" +
                        "<p style=\"margin:0; padding:0; font-size:14px; font-weight:normal; text-align:left;\">CNPJ:" + GlobalInformations.getUserModel().getMerchantDocumentNumber() + "</p><br>";

                // Expects year-month-day separated by hyphens and reverses it into day/month/year.
                String[] dateArray = transaction.getDate().split("-");
                String date = String.format("%s/%s/%s", dateArray[2], dateArray[1], dateArray[0]);
                // Drops the last three characters, turning hh:mm:ss into hh:mm.
                String time = transaction.getTime().substring(0, transaction.getTime().length() - 3);
                String transactionValue = "R$ " + parseValueToString(transaction.getAmount());

                String CA_ARN_CNAME_PAN_DATE_TIME_VALUE;

                // The branches differ only in whether the authorization code precedes the ARN.
                // Both show the merchant name, the card number masked down to its last four
                // characters, the date, the time and the value, so the card number needs at least
                // four characters.
                if (transaction.getAuthorizationCode() != null) {
                    CA_ARN_CNAME_PAN_DATE_TIME_VALUE = "<p style=\"margin:0; padding:0; font-size:10px; font-weight:normal; text-align:left;\">" +
                            "CA: " + transaction.getAuthorizationCode() + " / " +
                            "ARN: " + transaction.getRecipientTransactionIdentification() + "</p>" +
                            "<span style=\"font-weight:normal; text-align:left;\">- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -</span></td></tr>" +
                            "<tr><td valign=\"top\" colspan=\"2\"><p style=\"margin:0; padding:0; font-size:14px; font-weight:bold; text-align:left;\">" + GlobalInformations.getUserModel().getMerchantName() + "</p>" +
                            "<p style=\"margin:0; padding:0; font-size:14px; font-weight:bold; text-align:left;\">**** **** **** " + transaction.getCardHolderNumber().substring(transaction.getCardHolderNumber().length() - 4, transaction.getCardHolderNumber().length()) + "</p></td></tr>" +
                            "<tr ><td valign=\"top\" style=\"width:50%;\"><p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + date + "</p>" +
                            "<p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + time + "</p></td>" +
                            "<td valign=\"top\" style=\"width:50%;\"><p style=\"color:#000000; font-size:12px; margin:0; padding:0; text-align:left;\"> Valor </p>" +
                            "<p style=\"margin:0; padding:0; font-size:24px; font-weight:bold; text-align:left;\"> " + transactionValue + " </p><br></td></tr>";

                } else {
                    CA_ARN_CNAME_PAN_DATE_TIME_VALUE = "<p style=\"margin:0; padding:0; font-size:10px; font-weight:normal; text-align:left;\"> " +
                            "ARN: " + transaction.getRecipientTransactionIdentification() + "</p>" +
                            "<span style=\"font-weight:normal; text-align:left;\">- - - - - - - - - - - - - - - - - - - - - - - - - - - - - -</span></td></tr>" +
                            "<tr><td valign=\"top\" colspan=\"2\"><p style=\"margin:0; padding:0; font-size:14px; font-weight:bold; text-align:left;\">" + GlobalInformations.getUserModel().getMerchantName() + "</p>" +
                            "<p style=\"margin:0; padding:0; font-size:14px; font-weight:bold; text-align:left;\">**** **** **** " + transaction.getCardHolderNumber().substring(transaction.getCardHolderNumber().length() - 4, transaction.getCardHolderNumber().length()) + "</p></td></tr>" +
                            "<tr ><td valign=\"top\" style=\"width:50%;\"><p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + date + "</p>" +
                            "<p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + time + "</p></td>" +
                            "<td valign=\"top\" style=\"width:50%;\"><p style=\"color:#000000; font-size:12px; margin:0; padding:0; text-align:left;\"> Valor </p>" +
                            "<p style=\"margin:0; padding:0; font-size:24px; font-weight:bold; text-align:left;\">" + transactionValue + "</p><br></td></tr>";

                }

                String INST_AINST = "";
                // The instalment row appears only for non-debit transactions whose instalment type
                // is not None.
                if (!transaction.getTypeOfTransaction().equals(TypeOfTransactionEnum.DEBIT) && !transaction.getInstalmentType().equals(InstalmentTypeEnum.None)) {

                    double intalmentTotal = Double.parseDouble(transaction.getAmount());
                    // The count is derived from the enum's position: ordinals 1 to 11 become 2 to
                    // 12 instalments and any other ordinal loses 10, so ordinal 5 gives 6 and
                    // ordinal 13 gives 3.
                    int numberOfParcels = transaction.getInstalmentTransaction().ordinal();

                    if(numberOfParcels >= 1 && numberOfParcels <=  11) {
                        numberOfParcels = numberOfParcels+1;
                    } else {
                        numberOfParcels = numberOfParcels - 10;
                    }
                    // The amount is in cents.
                    double instalmentAmount = intalmentTotal / 100 / numberOfParcels;
                    // Rounds to cents with HALF_EVEN; for 10000 cents in 3 instalments, 33.333...
                    // becomes 33.33.
                    BigDecimal installmentValue = new BigDecimal(instalmentAmount).setScale(2, RoundingMode.HALF_EVEN);
                    // Default-locale formatter fixed at two decimals; the dot is then swapped for
                    // a comma, so in a locale that uses a dot, 33.33 prints as R$ 33,33.
                    NumberFormat currencyFormat = NumberFormat.getNumberInstance();
                    currencyFormat.setMinimumFractionDigits(2);
                    currencyFormat.setMaximumFractionDigits(2);

                    String formattedInstallmentValue = "R$ " + currencyFormat.format(installmentValue).replace(".", ",");
                    INST_AINST = "<tr><td valign=\"top\" style=\"width:30%;\"><p style=\"color:#000000; font-size:12px; margin:0; padding:0; text-align:left;\">Parcelas</p>" +
                            "<p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + numberOfParcels + "</p><br></td>" +
                            "<td valign=\"top\" style=\"width:30%;\"><p style=\"color:#000000; font-size:12px; margin:0; padding:0; text-align:left;\">Valor das " +
                            "parcelas</p><p style=\"margin:0; padding:0; font-size:18px; font-weight:bold; text-align:left;\">" + formattedInstallmentValue + "</p><br></td></tr>";

                }

                final String BOTTOM = "<table><p style=\"font-family:Arial;font-size:10px;width:350px;text-align:center\">" +
                        "Este recibo foi gerado porque voc\u00ea comprou em uma maquininha STONE. Caso n\u00e3o reconhe\u00e7a a compra, entre em contato.</p>";

                // Each fragment closes tags the previous one left open, so reordering or dropping
                // one breaks the markup.
                String finalReceiptHtml = TOP + CANCEL + FLAG_TYPE_ENAME_ADDRESS_CNPJ + CA_ARN_CNAME_PAN_DATE_TIME_VALUE + INST_AINST + risk + BOTTOM;
                // The whole page, merchant data included, passes through
                // Utilities.STRINGS.normalizeString once it is assembled.
                receiptHtml = Utilities.STRINGS.normalizeString(finalReceiptHtml);
            }
        }

        return receiptHtml;
    }


    /**
     * Parses the cents string and formats it divided by 100 in US style: comma grouping, a dot for
     * decimals, at most three fraction digits and no trailing zeros. So 123456 gives 1,234.56 and
     * 1050 gives 10.5, and a non-numeric amount throws NumberFormatException.
     */
    private String parseValueToString(String amount) {
        long transactionValue =Long.parseLong(amount);
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
        return numberFormat.format(transactionValue / 100.00);
    }
}
