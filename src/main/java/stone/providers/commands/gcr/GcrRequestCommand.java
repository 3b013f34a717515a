package stone.providers.commands.gcr;

import java.text.SimpleDateFormat;
import java.util.Date;

import stone.providers.commands.CommandRequestAbstract;
import stone.utils.GlobalInformations;

/**
 * Asks the pinpad to read a card. Block: acquirer index(2), application type(2), amount in
 * cents(12), date yyMMdd(6), time HHmmss(6) and the table version(10), which is the alternative
 * one after the pinpad refused the last (status 70), else 1.
 */
public class GcrRequestCommand extends CommandRequestAbstract {

    private String acqidxreq;
    private String apptypreq;
    private Long amount;

    public GcrRequestCommand() {
        this.commandId = "GCR";
    }

    @Override
    public String getCommand() {
        Date now = new Date();
        String tabVer = GlobalInformations.alternativeTabVer != null ? GlobalInformations.alternativeTabVer : "1";

        addStringAtCommand(getCommandId());
        startCommandBlock();
        addIntAtCommand(Integer.parseInt(acqidxreq), 2);
        addIntAtCommand(Integer.parseInt(apptypreq), 2);
        addStringAtCommand(String.format("%012d", amount));
        addStringAtCommand(new SimpleDateFormat("yyMMddHHmmss").format(now));
        addStringAtCommand(String.format("%010d", Long.parseLong(tabVer)));
        stopCommandBlock();
        return command;
    }

    public String getAcqidxreq() {
        return acqidxreq;
    }

    public void setAcqidxreq(String acqidxreq) {
        this.acqidxreq = acqidxreq;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setApptypreq(String apptypreq) {
        this.apptypreq = apptypreq;
    }
}
