/*
 * Runs as a daemon thread serving HTTP on loopback, and hands each accepted connection its own
 * thread; nothing reaches it until useAsProxy sets the JVM proxy properties, which close clears
 * again. serve answers a CONNECT by wrapping the socket in server-side TLS and reading the
 * tunnelled request, or otherwise takes host and path from the absolute URL. It then reads a
 * Content-Length body and lets route choose a handler by host plus path. Merchants, card limits
 * and table rows come from semicolon-separated files read in the constructor. Approvals are kept
 * in memory, so a matching cancellation succeeds once.
 */
package stone.stubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import stone.application.tms.AcceptorConfigurationUpdate;
import stone.application.tms.StatusReportRequest;
import stone.application.tms.subclass.Content;
import stone.application.tms.subclass.DataSet;
import stone.application.tms.subclass.PoiComponent;
import stone.application.xml.classes.AcceptorAuthorisationRequest;
import stone.application.xml.classes.AcceptorAuthorisationResponse;
import stone.application.xml.classes.AcceptorCancellationAdvice;
import stone.application.xml.classes.AcceptorCancellationAdviceResponse;
import stone.application.xml.classes.Action;
import stone.application.xml.classes.Aid;
import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;
import stone.application.xml.classes.Transaction;
import stone.application.xml.enums.ResponseCodeEnum;
import stone.providers.XmlBuilder;

/**
 * STAND-IN for the terminal manager and the payment gateway (servers), on loopback. The library's
 * URLs stay as written: the JVM's proxy properties send them here. It answers CONNECT, then TLS with
 * the certificate the build makes for those host names (system property stub.keystore), or plain
 * HTTP for hom.pos-gateway.example. It reads each request with the library's XML classes and
 * computes its answer from the data files in stubs/data (system property stub.data).
 */
public class GatewayStub extends Thread {

    private final ServerSocket server;
    private final SSLContext tls;
    private final Map<String, String[]> merchantsByCode = new ConcurrentHashMap<>();
    private final Map<String, String[]> merchantsBySak = new ConcurrentHashMap<>();
    private final Map<String, Long> limits = new ConcurrentHashMap<>();
    private final Map<String, String> approved = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final XmlBuilder xml = new XmlBuilder(null);
    private final String data;

    public GatewayStub() throws Exception {
        super("gateway-stub");
        setDaemon(true);
        data = System.getProperty("stub.data", "stubs/data");
        for (String[] m : rows("merchants.txt")) {
            merchantsByCode.put(m[0], m);
            merchantsBySak.put(m[1], m);
        }
        for (String[] c : rows("cards.txt"))
            limits.put(c[0], Long.parseLong(c[1]));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start();
    }

    /** Points the JVM's http and https proxies at this server. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
    }

    public void close() throws IOException {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            String[] request = readLine(socket.getInputStream()).split(" ");
            int length = readHeaders(socket.getInputStream());
            String host;
            String path;
            if (request[0].equals("CONNECT")) {
                host = request[1].split(":")[0];
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
                socket.getOutputStream().flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, 443, true);
                secure.setUseClientMode(false);
                socket = secure;
                request = readLine(socket.getInputStream()).split(" ");
                path = request[1];
                length = readHeaders(socket.getInputStream());
            } else {
                String url = request[1].replaceFirst("^http://", "");
                host = url.substring(0, url.indexOf('/'));
                path = url.substring(url.indexOf('/'));
            }
            byte[] body = new byte[length];
            int n = 0;
            while (n < length)
                n += socket.getInputStream().read(body, n, length - n);
            String answer = route(host, path, new String(body, StandardCharsets.UTF_8));
            respond(socket.getOutputStream(), answer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The XML to answer, or null for a request this server refuses (404). */
    String route(String host, String path, String body) {
        switch (host + path) {
            case "tms-gateway.example/Report":
                return activate((StatusReportRequest) xml.deserializeXml(new Class[]{StatusReportRequest.class}, body));
            case "tmsproxy.payments.example/Report":
                return tables((AcceptorConfigurationUpdate) xml.deserializeXml(new Class[]{AcceptorConfigurationUpdate.class}, body));
            case "prod.pos-gateway.example/Authorize":
            case "hom.pos-gateway.example/Authorize":
                return authorise((AcceptorAuthorisationRequest) xml.deserializeXml(new Class[]{AcceptorAuthorisationRequest.class}, body));
            case "micropos.payments.example/CancellationAdvice":
                return cancel((AcceptorCancellationAdvice) xml.deserializeXml(new Class[]{AcceptorCancellationAdvice.class}, body));
            default:
                return null;
        }
    }

    private String activate(StatusReportRequest request) {
        String code = null;
        for (PoiComponent component : request.data.statusReport.dataSet.get(0).content.PoiComponent)
            if ("STONECODE".equals(component.Identification.ProviderIdentification))
                code = component.Identification.Identification;
        String[] m = code == null ? null : merchantsByCode.get(code);
        if (m == null)
            return null;
        DataSet dataSet = new DataSet();
        dataSet.content = new Content();
        Content.MerchantParameters merchant = new Content.MerchantParameters();
        dataSet.content.merchantParameters = merchant;
        merchant.saleAffiliationKey = m[1];
        merchant.companyName = m[2];
        merchant.identificationCode = m[3];
        merchant.address = new Content.Address();
        merchant.address.District = m[4];
        merchant.address.Street = m[5];
        merchant.address.Neighborhood = m[6];
        return configuration(dataSet);
    }

    private String tables(AcceptorConfigurationUpdate request) {
        if (!merchantsBySak.containsKey(String.valueOf(request.getStatusReportData().statusReport.POIIdentification.Identification)))
            return null;
        List<DataSet> answer = new ArrayList<>();
        for (DataSet asked : request.getStatusReportData().statusReport.dataSet) {
            DataSet dataSet = new DataSet();
            dataSet.content = new Content();
            dataSet.content.terminalParameters = new Content.TerminalParameters();
            if ("AIDS".equals(asked.content.DataSetRequired.Identification.name)) {
                AidTable table = new AidTable();
                table.aids = new ArrayList<>();
                for (String[] row : rows("aids.txt")) {
                    Aid aid = new Aid();
                    aid.recidx = row[0];
                    aid.applicationId = row[1];
                    aid.applicationLabel = row[2];
                    table.aids.add(aid);
                }
                dataSet.content.terminalParameters.aidTable = table;
            } else if ("CAPKS".equals(asked.content.DataSetRequired.Identification.name)) {
                CapkTable table = new CapkTable();
                table.capks = new ArrayList<>();
                for (String[] row : rows("capks.txt")) {
                    CapkTable.Capk capk = new CapkTable.Capk();
                    capk.rid = row[0];
                    capk.index = row[1];
                    capk.exponent = row[2];
                    capk.modulus = row[3];
                    table.capks.add(capk);
                }
                dataSet.content.terminalParameters.capkTable = table;
            }
            answer.add(dataSet);
        }
        return configuration(answer.toArray(new DataSet[0]));
    }

    private String configuration(DataSet... dataSets) {
        AcceptorConfigurationUpdate update = new AcceptorConfigurationUpdate();
        update.setData(new AcceptorConfigurationUpdate.Data());
        update.getData().acceptorConfiguration = new AcceptorConfigurationUpdate.AcceptorConfiguration();
        update.getData().acceptorConfiguration.dataSet = new ArrayList<>();
        for (DataSet dataSet : dataSets)
            update.getData().acceptorConfiguration.dataSet.add(dataSet);
        return xml.serializeObject(new Class[]{AcceptorConfigurationUpdate.class}, update);
    }

    /**
     * Declines a card number that fails the Luhn check or an amount over the card's limit;
     * approves the rest. An unknown merchant gets a rejection.
     */
    private String authorise(AcceptorAuthorisationRequest request) {
        AcceptorAuthorisationResponse response = new AcceptorAuthorisationResponse();
        AcceptorAuthorisationRequest.AuthorisationRequest asked = request.data.authorisationRequest;
        if (!merchantsBySak.containsKey(String.valueOf(asked.saleAffiliationKey))) {
            response.acceptorRejection = new AcceptorAuthorisationResponse.AcceptorRejection();
            response.acceptorRejection.rejectReason = "UnknownMerchant";
            return xml.serializeObject(new Class[]{AcceptorAuthorisationResponse.class}, response);
        }
        String pan = asked.card.pan;
        long amount = Long.parseLong(asked.transaction.transactionDetails.totalAmount);
        Long limit = limits.get(pan);
        boolean approve = luhn(pan) && (limit == null || amount <= limit);
        int number = sequence.incrementAndGet();

        Transaction transaction = new Transaction();
        transaction.initiatorTransactionIdentification = asked.transaction.initiatorTransactionIdentification;
        transaction.recipientTransactionIdentification = String.format("%014d", System.currentTimeMillis() % 100000000000000L + number);
        transaction.transactionIdentification = new Transaction.TransactionIdentification();
        transaction.transactionIdentification.transactionDateTime = asked.transaction.transactionIdentification.transactionDateTime;
        transaction.transactionIdentification.transactionReference = String.format("%06d", number);
        transaction.transactionDetails = new Transaction.TransactionDetails();
        transaction.transactionDetails.totalAmount = asked.transaction.transactionDetails.totalAmount;
        String arc = approve ? "00" : "05";
        if (asked.transaction.transactionDetails.iccRelatedData != null) {
            String arpc = PinpadStub.cryptogram(pan, asked.transaction.transactionDetails.iccRelatedData + arc);
            transaction.transactionDetails.iccRelatedData = "910A" + arpc + String.format("%02X%02X", (int) arc.charAt(0), (int) arc.charAt(1));
        }

        AcceptorAuthorisationResponse.TransactionResponse result = new AcceptorAuthorisationResponse.TransactionResponse();
        result.authorisationResult = new AcceptorAuthorisationResponse.AuthorisationResult();
        result.authorisationResult.responseToAuthorisation = new AcceptorAuthorisationResponse.ResponseToAuthorisation();
        result.authorisationResult.responseToAuthorisation.response = approve ? ResponseCodeEnum.Approved : ResponseCodeEnum.Declined;
        if (approve) {
            result.authorisationResult.authorisationCode = PinpadStub.cryptogram(pan, transaction.recipientTransactionIdentification).replaceAll("[A-F]", "").substring(0, 6);
            approved.put(transaction.recipientTransactionIdentification, transaction.transactionDetails.totalAmount);
        }
        Action action = new Action();
        action.messageToPresent = new Action.MessageToPresent();
        action.messageToPresent.messageContent = approve ? "TRANSACAO APROVADA" : "TRANSACAO NEGADA";
        result.action = new ArrayList<>();
        result.action.add(action);

        response.data = new AcceptorAuthorisationResponse.Data();
        response.data.authorisationResponse = new AcceptorAuthorisationResponse.AuthorisationResponse();
        response.data.authorisationResponse.transaction = transaction;
        response.data.authorisationResponse.transactionResponse = result;
        return xml.serializeObject(new Class[]{AcceptorAuthorisationResponse.class}, response);
    }

    /** Approves the cancellation of a transaction this server approved, for its amount, once. */
    private String cancel(AcceptorCancellationAdvice advice) {
        Transaction asked = advice.data.cancellationAdvice.transaction;
        boolean known = asked.transactionDetails.totalAmount != null
                && approved.remove(String.valueOf(asked.recipientTransactionIdentification), asked.transactionDetails.totalAmount);
        AcceptorCancellationAdviceResponse response = new AcceptorCancellationAdviceResponse();
        response.data = new AcceptorCancellationAdviceResponse.Data();
        response.data.cancellationAdviceResponse = new AcceptorCancellationAdviceResponse.CancellationAdviceResponse();
        Transaction transaction = new Transaction();
        transaction.recipientTransactionIdentification = asked.recipientTransactionIdentification;
        transaction.responseCode = known ? ResponseCodeEnum.Approved : ResponseCodeEnum.Declined;
        response.data.cancellationAdviceResponse.transaction = transaction;
        return xml.serializeObject(new Class[]{AcceptorCancellationAdviceResponse.class}, response);
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1)
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return pan.length() > 0 && sum % 10 == 0;
    }

    private List<String[]> rows(String file) {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(data, file), StandardCharsets.UTF_8))
                if (!line.isEmpty() && !line.startsWith("#"))
                    rows.add(line.split(";"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static void respond(OutputStream out, String xmlAnswer) throws IOException {
        byte[] body = xmlAnswer == null ? new byte[0] : xmlAnswer.getBytes(StandardCharsets.UTF_8);
        String status = xmlAnswer == null ? "404 Not Found" : "200 OK";
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/xml\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes());
        out.write(body);
        out.flush();
    }

    /** Reads header lines up to the blank one; returns Content-Length, 0 when absent. */
    private static int readHeaders(InputStream in) throws IOException {
        int length = 0;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
            if (line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        return length;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read())
            if (b != '\r')
                line.write(b);
        return line.toString("UTF-8");
    }
}
