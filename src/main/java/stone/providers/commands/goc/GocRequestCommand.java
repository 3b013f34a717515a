/*
 * Lays out the GOC request from values set beforehand: getCommand appends the id, then a
 * length-prefixed block of fixed-width fields in a fixed order. method, keydix, flrlimit, tvbrs
 * and tags1 must be set before getCommand, since each is unboxed, parsed or measured there.
 */
package stone.providers.commands.goc;

import stone.providers.commands.CommandRequestAbstract;

/**
 * Asks the chip card for its decision. Block: amount(12), cashback(12), exception list(1),
 * online(1), PIN method(1), key index(2), working key(32), risk management(1), floor limit(8),
 * target percentages(2), threshold(8), maximum target percentage(2), acquirer index(2), PIN bypass(1),
 * the two PIN prompt lines(16 each), then the tags wanted, length(3) and hex.
 */
public class GocRequestCommand extends CommandRequestAbstract {

    private Long amount;
    private Long cashback;
    private boolean exclist;
    private boolean connect;
    private Long method;
    private Long keydix;
    private String wkenc;
    private boolean riskman;
    private String flrlimit;
    private int tpbrs;
    private String tvbrs;
    private int mtpbrs;
    private int gcrAcqidx;
    private boolean acrprBypassPin;
    private String acrprPinMsg;
    private String acrprPinMsg2;
    private String tags1;

    public GocRequestCommand() {
        this.commandId = "GOC";
    }

    @Override
    public String getCommand() {
        addStringAtCommand(getCommandId());
        startCommandBlock();
        // Twelve digits each, zero-padded: 1050 becomes "000000001050".
        addStringAtCommand(String.format("%012d%012d", amount, cashback));
        addIntAtCommand(exclist ? 1 : 0, 1);
        addIntAtCommand(connect ? 1 : 0, 1);
        addIntAtCommand(method.intValue(), 1);
        addIntAtCommand(keydix.intValue(), 2);
        // Padded with '0' to 32 characters or cut to 32; a null key gives 32 zeros.
        addStringAtCommandWithPaddingRight(wkenc, '0', 32);
        addIntAtCommand(riskman ? 1 : 0, 1);
        // Parsed as int, so the text must be plain digits; "5000" is sent as "00005000". A value
        // wider than its width is not cut and would shift every later field.
        addIntAtCommand(Integer.parseInt(flrlimit), 8);
        addIntAtCommand(tpbrs, 2);
        addIntAtCommand(Integer.parseInt(tvbrs), 8);
        addIntAtCommand(mtpbrs, 2);
        addIntAtCommand(gcrAcqidx, 2);
        addIntAtCommand(acrprBypassPin ? 1 : 0, 1);
        // Null prompts become 16 spaces; longer ones are cut to 16.
        addStringAtCommandWithPaddingRight(acrprPinMsg, ' ', 16);
        addStringAtCommandWithPaddingRight(acrprPinMsg2, ' ', 16);
        // The tag count is in characters of the string, not bytes.
        addIntAtCommand(tags1.length(), 3);
        addStringAtCommand(tags1);
        // The fixed fields total 117 characters, so a 10-character tag list gives a block of 117 +
        // 3 + 10 = 130, written as "130" before it; three digits cap the block at 999.
        stopCommandBlock();
        return command;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setCashback(Long cashback) {
        this.cashback = cashback;
    }

    public void setExclist(boolean exclist) {
        this.exclist = exclist;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public void setMethod(Long method) {
        this.method = method;
    }

    public void setKeydix(Long keydix) {
        this.keydix = keydix;
    }

    public void setWkenc(String wkenc) {
        this.wkenc = wkenc;
    }

    public void setRiskman(boolean riskman) {
        this.riskman = riskman;
    }

    public void setFlrlimit(String flrlimit) {
        this.flrlimit = flrlimit;
    }

    public void setTpbrs(int tpbrs) {
        this.tpbrs = tpbrs;
    }

    public void setTvbrs(String tvbrs) {
        this.tvbrs = tvbrs;
    }

    public void setMtpbrs(int mtpbrs) {
        this.mtpbrs = mtpbrs;
    }

    public void setGcrAcqidx(int gcrAcqidx) {
        this.gcrAcqidx = gcrAcqidx;
    }

    public void setAcrprBypassPin(boolean acrprBypassPin) {
        this.acrprBypassPin = acrprBypassPin;
    }

    public void setAcrprPinMsg(String acrprPinMsg) {
        this.acrprPinMsg = acrprPinMsg;
    }

    public void setAcrprPinMsg2(String acrprPinMsg2) {
        this.acrprPinMsg2 = acrprPinMsg2;
    }

    public String getTags1() {
        return tags1;
    }

    public void setTags1(String tags1) {
        this.tags1 = tags1;
    }
}
