/*
 * Activates a merchant code against the terminal management gateway in the background and caches
 * the merchant profile. It checks connectivity, starts a fresh session user and builds a
 * status-report request for the code. It serializes the request to XML, posts it and deserializes
 * the reply as an acceptor configuration. It then copies merchant and handset details onto the
 * session user and saves that user encrypted. setStoneCode must be called before the task runs.
 * The outcome is reported through success and errorsList, not through the return value.
 */
package stone.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import stone.application.ConnectionPost;
import stone.application.enums.ErrorsEnum;
import stone.application.tms.AcceptorConfigurationUpdate;
import stone.application.tms.StatusReportRequest;
import stone.application.tms.TablesDownloader;
import stone.application.tms.subclass.ActionIdentification;
import stone.application.tms.subclass.Content;
import stone.application.tms.subclass.DataSet;
import stone.application.tms.subclass.DataSetRequired;
import stone.application.tms.subclass.Event;
import stone.application.tms.subclass.PoiComponent;
import stone.application.tms.subclass.PointOfInteractionComponentIdentification;
import stone.application.tms.subclass.StatusReportContent;
import stone.application.tms.subclass.StatusReportData;
import stone.cache.ApplicationCache;
import stone.exception.ConnectionNotFoundException;
import stone.user.User;
import stone.utils.ConnectionValidator;
import stone.utils.GlobalInformations;
import stone.utils.Utilities;

public class ActiveApplicationProvider extends Utilities.RequestAsyncTaskAbstract {

    /**
     * Read only inside doInBackground, so it must be set before execute; otherwise a null code
     * goes into the request.
     */
    String stoneCode;
    /**
     * Raw reply body from the gateway; null is treated as an unknown or invalid code.
     */
    String resultOfRequest = null;

    ApplicationCache applicationCache;


    public ActiveApplicationProvider(Activity activity) {
        super(activity);
        setActivity(activity);
        applicationCache = new ApplicationCache(activity);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            ConnectionValidator connectionValidator = new ConnectionValidator(getContext());
            // A ConnectionNotFoundException from this check or later in the try lands in the first
            // catch and adds CONNECTION_NOT_FOUND.
            connectionValidator.testConnection();

            // Replaces any previous session user, so the fields set below start from a new model.
            GlobalInformations.sessionApplication.setUserModel(new User());

            XmlBuilder builder = new XmlBuilder(getContext());

            TablesDownloader downloader = new TablesDownloader(getContext());

            StatusReportRequest statusReportRequest = downloader.activeApplication(stoneCode, "Mobile");

            // Passed to the serializer together with the request; it lists the types that make up
            // the request object tree.
            Class[]statusReportRequestClassArray = {
                    StatusReportRequest.class,
                    StatusReportData.class,
                    StatusReportContent.class,
                    DataSet.class,
                    Event.class,
                    ActionIdentification.class,
                    Content.class,
                    PoiComponent.class,
                    DataSetRequired.class,
                    PointOfInteractionComponentIdentification.class
            };

            String stringStatusRequest = builder.serializeObject(statusReportRequestClassArray,statusReportRequest);

            ConnectionPost connection = new ConnectionPost(getActivity());

            resultOfRequest = connection.execute("https://tms-gateway.example/Report", stringStatusRequest);

            // The error code is added before the throw because the generic catch below only sets
            // success to false.
            if(resultOfRequest == null){
                errorsList.add(ErrorsEnum.INVALID_STONE_CODE_OR_UNKNOWN);
                throw new Exception("Your StoneCode is incorrect or isn't in our base");
            }


            Class[]classArray = {AcceptorConfigurationUpdate.class};

            AcceptorConfigurationUpdate acceptorConfigurationUpdate = (AcceptorConfigurationUpdate) builder.deserializeXml(classArray,resultOfRequest);


            // Each data set overwrites the same fields, so with several data sets only the last
            // one's merchant values remain.
            for(DataSet dataSet : acceptorConfigurationUpdate.getData().getAcceptorConfiguration().getDataSet()){
                GlobalInformations.getUserModel().getMerchantAddress().setDistric(dataSet.getContent().getMerchantParameters().address.District);
                GlobalInformations.getUserModel().getMerchantAddress().setStreet(dataSet.getContent().getMerchantParameters().address.Street);
                GlobalInformations.getUserModel().getMerchantAddress().setNeighborhood(dataSet.getContent().getMerchantParameters().address.Neighborhood);
                GlobalInformations.getUserModel().setMerchantSak(dataSet.getContent().getMerchantParameters().saleAffiliationKey);
                GlobalInformations.getUserModel().setMerchantDocumentNumber(dataSet.getContent().getMerchantParameters().identificationCode);
                GlobalInformations.getUserModel().setMerchantName(dataSet.getContent().getMerchantParameters().companyName);
            }

            GlobalInformations.getUserModel().getUserPhone().setMerchantAndroidVersion(Build.VERSION.RELEASE);
            GlobalInformations.getUserModel().getUserPhone().setMerchantPhoneFactory(Build.MANUFACTURER);
            GlobalInformations.getUserModel().getUserPhone().setMerchantPhoneModel(Build.MODEL);
            // getDeviceId needs the phone-state permission; a SecurityException here reaches the
            // generic catch, and nothing is cached.
            GlobalInformations.getUserModel().getUserPhone().setMerchantPhoneIMEI(((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
            GlobalInformations.getUserModel().setMerchantPassword("1234");

            // Reached only when every step above succeeded, so a failed activation leaves the
            // cache untouched.
            applicationCache.saveObjectEncryptedJSON(GlobalInformations.getUserModel());

            success = true;


        } catch (ConnectionNotFoundException e) {
            errorsList.add(ErrorsEnum.CONNECTION_NOT_FOUND);
            e.printStackTrace();
            success = false;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Always null; callers read success and errorsList.
        return null;
    }

    public void setStoneCode(String stoneCode){
        this.stoneCode = stoneCode;
    }
}
