/*
 * Fetches terminal tables from a configuration service and caches them. doInBackground builds a
 * configuration update request, serializes it, posts it and deserializes the reply as the same
 * type. It then takes the AID and CAPK tables from the reply's data sets and saves each as XML in
 * the application cache. Any exception records GENERIC_ERROR; success is set only after both saves
 * are done.
 */
package stone.providers;

import android.app.Activity;
import android.util.Log;

import stone.application.ConnectionPost;
import stone.application.enums.ErrorsEnum;
import stone.application.tms.AcceptorConfigurationUpdate;
import stone.application.tms.TablesDownloader;
import stone.application.tms.subclass.DataSet;
import stone.application.xml.classes.AidTable;
import stone.application.xml.classes.CapkTable;
import stone.cache.ApplicationCache;
import stone.utils.GlobalInformations;
import stone.utils.Utilities;

public class DownloadTablesProvider extends Utilities.RequestAsyncTaskAbstract {


    public DownloadTablesProvider(Activity activity) {
        super(activity);
        setActivity(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            ApplicationCache applicationCache = new ApplicationCache(getContext());

            TablesDownloader tablesDownloader = new TablesDownloader(getContext());

            AcceptorConfigurationUpdate acceptorConfigurationUpdate = tablesDownloader.createAAccConfUpdate();

            XmlBuilder builder = new XmlBuilder(getContext());
            Class[] classArray = new Class[]{AcceptorConfigurationUpdate.class};

            String acceptorAsString = builder.serializeObject(classArray, acceptorConfigurationUpdate);

            ConnectionPost connectionPost = new ConnectionPost(getActivity());

            String returnOfTms = connectionPost.execute("https://tmsproxy.payments.example/Report", acceptorAsString);

            // The raw reply is logged only for user code 1908. Replies longer than 1000 characters
            // go to showLongMessagesInLogcat, and shorter ones go to a single Log.d call.
            if(GlobalInformations.getUserModel().getUserCode() == 1908)
            {
                if(returnOfTms.length()>1000)
                showLongMessagesInLogcat(returnOfTms);
                else
                    Log.d("TMS", returnOfTms);
            }

            // The request's class array is reused because the reply deserializes to the same
            // AcceptorConfigurationUpdate type.
            AcceptorConfigurationUpdate acceptorConfigurationUpdateResponse = (AcceptorConfigurationUpdate) builder.deserializeXml(classArray, returnOfTms);

            AidTable aidTable = null;
            CapkTable capkTable = null;

            // A later data set that holds a table replaces one found earlier. If no set has one,
            // the variable stays null and null is what gets serialized.
            for ( DataSet dataSet : acceptorConfigurationUpdateResponse.getData().getAcceptorConfiguration().getDataSet()) {
                if (dataSet.getContent().getTerminalParameters().getAidTable() != null)
                {
                    aidTable = dataSet.getContent().getTerminalParameters().getAidTable();
                }
                if (dataSet.getContent().getTerminalParameters().getCapkTable() != null)
                {
                    capkTable = dataSet.getContent().getTerminalParameters().getCapkTable();
                }
            }

            String aidTableToSave = builder.serializeObject(new Class[]{AidTable.class}, aidTable);
            String capkTableToSave = builder.serializeObject(new Class[]{CapkTable.class}, capkTable);

            // AID is saved before CAPK, so a failure on the second save leaves a newly saved AID
            // table next to the previous CAPK entry.
            applicationCache.saveObject(GlobalInformations.FILE_TABLE_AID, aidTableToSave);
            applicationCache.saveObject(GlobalInformations.FILE_TABLE_CAPK, capkTableToSave);

            success = true;

        }catch (Exception e)
        {
            // This error is added whatever else is in the list, unlike the empty-list check used
            // in CancellationProvider.
            errorsList.add(ErrorsEnum.GENERIC_ERROR);
            e.printStackTrace();
        }



        return success;
    }
}
