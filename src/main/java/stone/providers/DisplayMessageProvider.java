package stone.providers;

import android.content.Context;

import stone.providers.commands.CommandWriter;
import stone.providers.commands.dsp.DspRequestCommand;
import stone.providers.commands.dsp.DspResponseCommand;
import stone.utils.GlobalInformations;
import stone.utils.Utilities;

public class DisplayMessageProvider extends Utilities.RequestAsyncTaskAbstract {

    String messageToShow;


    public DisplayMessageProvider(Context context, String messageToShow) {
        super(context);
        this.messageToShow = messageToShow;
    }


    /**
     * Writes a DSP request with the message and waits for the reply. Success is set whatever a
     * reply holds, and not when none is read; an unacknowledged write throws out of this method
     * uncaught.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        CommandWriter writer = new CommandWriter(GlobalInformations.inputStream, GlobalInformations.outPutStream);

        CommandReader reader = new CommandReader(getContext(), GlobalInformations.inputStream, GlobalInformations.outPutStream);

        DspRequestCommand dspRequestCommand = new DspRequestCommand();
        dspRequestCommand.setMessage(messageToShow);

        writer.writeRequest(dspRequestCommand);

        DspResponseCommand dspResponseCommand = (DspResponseCommand) reader.getResponse();

        success = dspResponseCommand != null;

        return super.doInBackground(params);
    }




}
