/*
 * Runs a chain of library tasks: activation with the stone code, table download, Bluetooth
 * connection, a display message, a credit transaction and its cancellation. Each task is started
 * from the onSuccess of the one before through then, so any onError ends the chain and sets done.
 * After the cancellation, a new thread mails the receipt and sends a short print job to the
 * pinpad, then posts screenHelpers to the UI thread, which sets done last. transactionId is shared
 * by the transaction, cancellation and receipt steps, and done is the one flag a caller can poll
 * to learn the chain has ended.
 */
package stone.example;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stone.application.StoneStart;
import stone.application.enums.InstalmentTransactionEnum;
import stone.application.enums.TypeOfTransactionEnum;
import stone.application.interfaces.StoneCallbackInterface;
import stone.cache.ApplicationCache;
import stone.database.transaction.TransactionDAO;
import stone.database.transaction.TransactionObject;
import stone.providers.ActiveApplicationProvider;
import stone.providers.BluetoothConnectionProvider;
import stone.providers.CancellationProvider;
import stone.providers.CommandReader;
import stone.providers.DisplayMessageProvider;
import stone.providers.DownloadTablesProvider;
import stone.providers.TransactionProvider;
import stone.providers.commands.CommandWriter;
import stone.providers.commands.prt.PrintAction;
import stone.providers.commands.prt.PrtRequestCommand;
import stone.utils.EmailClient;
import stone.utils.GlobalInformations;
import stone.utils.PinpadObject;
import stone.utils.PrintObject;
import stone.utils.StoneTransaction;
import stone.utils.Utilities;

/**
 * The example: an app's activity that runs the library's jobs one after the other, each started
 * from the callback of the one before, and prints what each returned.
 */
public class ExampleActivity extends AppCompatActivity {

    /**
     * Set true either by a failed task in then or at the very end of screenHelpers; volatile so a
     * thread polling it sees the write made on another thread.
     */
    public volatile boolean done;
    /**
     * Id of the newest transaction row, read after the transaction succeeds; used by the
     * cancellation and later by mailAndPrint on a background thread.
     */
    private int transactionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example);
    }

    /**
     * Returns as soon as the activation task is executed; every later step runs from a success
     * callback. device goes to the Bluetooth connection, and amount, instalments and email are
     * carried on to pay.
     */
    public void runJobs(final String stoneCode, final PinpadObject device, final String amount, final int instalments,
                        final EmailClient email) {
        // Prints what startHere returns before any activation, for comparison with the user
        // printed after it.
        say("session user before activation: " + StoneStart.startHere(this));
        ActiveApplicationProvider activation = new ActiveApplicationProvider(this);
        activation.setStoneCode(stoneCode);
        then(activation, () -> {
            // Repeated after activation succeeds, before the user model in GlobalInformations is
            // read on the next line.
            StoneStart.startHere(this);
            say("merchant: " + GlobalInformations.getUserModel().getMerchantName() + ", session user: "
                    + GlobalInformations.getUserModel().getClass().getSimpleName());
            then(new DownloadTablesProvider(this), () -> {
                // True only when both the AID and the CAPK table files exist; their contents are
                // not checked.
                say("tables saved: " + new ApplicationCache(this).checkIfHasTables());
                then(new BluetoothConnectionProvider(this, device), () -> {
                    // Reads the pinpad at index 0 of the global list rather than the device
                    // argument; this is the pinpad the transaction is given.
                    PinpadObject pinpad = GlobalInformations.getPinpadFromListAt(0);
                    say("pinpad: " + pinpad.getName() + ", prints: " + pinpad.isPrintSupport());
                    then(new DisplayMessageProvider(this, "BEM-VINDO"), () -> {
                        say("display asked: BEM-VINDO");
                        pay(amount, instalments, pinpad, email);
                    });
                });
            });
        });
    }

    /**
     * Builds a credit transaction with reference "example-1" and instalments chosen by
     * InstalmentTransactionEnum.getAt. On success it reads the newest row back, prints it and
     * starts its cancellation.
     */
    private void pay(String amount, int instalments, PinpadObject pinpad, final EmailClient email) {
        StoneTransaction transaction = new StoneTransaction(TypeOfTransactionEnum.CREDIT, amount, "example-1", email,
                InstalmentTransactionEnum.getAt(instalments), pinpad);
        // Final so the success lambda can read its status and authorisation message.
        final TransactionProvider provider = new TransactionProvider(this, transaction);
        then(provider, () -> {
            TransactionDAO dao = new TransactionDAO(this);
            // The newest row id is taken as this transaction's; a row written by anything else in
            // between would be picked instead.
            transactionId = dao.getLastTransactionId();
            TransactionObject row = dao.findTransactionWithId(transactionId);
            say("transaction: " + provider.getStatusAsString() + " (" + provider.getMessageFromAuthorize() + "), row "
                    + transactionId + ": " + row.getTransactionStatus() + " " + row.getCardBrand() + " " + row.getCardHolderNumber()
                    + " amount " + row.getAmount() + " AID " + row.getAid() + " ARQC " + row.getArcq() + " code " + row.getAuthorizationCode());
            // Cancels the same row; after success the row is read again so the printed status is
            // the one left by the cancellation.
            final CancellationProvider cancellation = new CancellationProvider(this, transactionId);
            then(cancellation, () -> {
                say("cancellation: " + cancellation.getStatusAsString() + ", row "
                        + new TransactionDAO(this).findTransactionWithId(transactionId).getTransactionStatus());
                // Runs off the main thread, since it sends mail and then waits on each pinpad
                // response in turn.
                new Thread(() -> mailAndPrint(email)).start();
            });
        });
    }

    /**
     * Builds the receipt HTML for transactionId, sends it, then writes five print commands, each
     * followed by a read of its response so requests and responses stay paired.
     */
    private void mailAndPrint(EmailClient email) {
        email.setMessageToSent(email.receiptAsHtml(this, transactionId));
        say("receipt delivered: " + email.sendEmail());

        CommandWriter writer = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);
        CommandReader reader = new CommandReader(this, GlobalInformations.inputStream, GlobalInformations.outPutStream);
        // Built apart from the list because setSteps must be called on it before it is sent.
        PrtRequestCommand step = new PrtRequestCommand(PrintAction.Step, null);
        step.setSteps(3);
        // List order is send order: Begin first, the merchant name and the transaction line, the
        // Step with 3, End last.
        List<PrtRequestCommand> commands = Arrays.asList(new PrtRequestCommand(PrintAction.Begin, null),
                new PrtRequestCommand(PrintAction.Print, new PrintObject(GlobalInformations.getUserModel().getMerchantName(), 2, 1)),
                new PrtRequestCommand(PrintAction.Print, new PrintObject("Transação " + transactionId, 1, 0)),
                step, new PrtRequestCommand(PrintAction.End, null));
        for (PrtRequestCommand command : commands) {
            writer.writeRequest(command);
            say("printer: " + reader.getResponse());
        }
        // screenHelpers touches views, so it is posted to the UI thread instead of run on this
        // one.
        runOnUiThread(this::screenHelpers);
    }

    /** The screen helpers on this activity. */
    public void screenHelpers() {
        Utilities utilities = new Utilities(this);
        utilities.hideActionBar(this);
        // The result must be text that Color.parseColor accepts, or the next line throws.
        String color = Utilities.COLORS.parseToTransparentColor(80, "#1B5E20");
        utilities.changeStatusBarColor(this, Color.parseColor(color));
        List<Spinner> spinners = new ArrayList<>();
        // Spinners and array resources are passed in the same order, instalments first, then
        // transaction types.
        spinners.add((Spinner) findViewById(R.id.instalments));
        spinners.add((Spinner) findViewById(R.id.transaction_types));
        utilities.setAdapterToSpinner(this, spinners, Arrays.asList(R.array.instalments, R.array.transaction_types));
        utilities.showToastFromBackground(Utilities.STRINGS.normalizeString("Operação concluída"));
        // spinners.get(1) is the transaction types spinner, so the count printed is that of the
        // adapter set two lines up.
        say("action bar showing: " + getSupportActionBar().isShowing() + ", status bar " + color
                + ", drawable " + utilities.getDrawable(R.drawable.card).getClass().getSimpleName()
                + ", spinner items " + spinners.get(1).getAdapter().getCount());
        // Set last so a polling caller stops only after every step above has run.
        done = true;
    }

    /**
     * Registers the callback before execute so it is in place however fast the task finishes.
     * Success runs next; failure prints the task's errors and ends the chain.
     */
    private void then(Utilities.RequestAsyncTaskAbstract task, final Runnable next) {
        task.setConnectionCallback(new StoneCallbackInterface() {
            @Override
            public void onSuccess() {
                next.run();
            }

            @Override
            public void onError() {
                say("job failed: " + task.getClass().getSimpleName() + " " + task.getListOfErrors());
                // No later task is started from here, so done is the only way the waiting caller
                // learns of the failure.
                done = true;
            }
        });
        task.execute();
    }

    /**
     * Static and plain stdout, so it can be called from the UI thread, callbacks or the mail
     * thread alike.
     */
    private static void say(String line) {
        System.out.println(line);
    }
}
