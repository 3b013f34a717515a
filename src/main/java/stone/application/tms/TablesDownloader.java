/*
 * Builds request objects for terminal management status reports; the shown code only fills in
 * object trees and sends nothing. activeApplication makes a status report with the terminal
 * manager as issuer and one data set. That data set asks for merchant parameters and names the
 * stone code and the terminal. createAAccConfUpdate makes an update request for the AIDS and CAPKS
 * terminal parameter tables, identified by the merchant SAK read from the encrypted cache.
 * Timestamps are built from FORMAT_DATE, a literal T, then FORMAT_HOUR.
 */
package stone.application.tms;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import stone.application.tms.enums.PoiComponentTypeCode;
import stone.application.tms.subclass.Content;
import stone.application.tms.subclass.DataSet;
import stone.application.tms.subclass.DataSetRequired;
import stone.application.tms.subclass.PoiComponent;
import stone.application.tms.subclass.PointOfInteractionComponentIdentification;
import stone.application.tms.subclass.StatusReportContent;
import stone.application.tms.subclass.StatusReportData;
import stone.application.xml.classes.DataSetIdentification;
import stone.application.xml.classes.Header;
import stone.application.xml.classes.PoiIdentification;
import stone.application.xml.classes.SecurityTrailer;
import stone.application.xml.enums.ContentTypeEnum;
import stone.application.xml.enums.DataSetCategoryCodeEnum;
import stone.application.xml.enums.PartyTypeCodeEnum;
import stone.cache.ApplicationCache;
import stone.user.UserModel;
import stone.utils.GlobalInformations;

public class TablesDownloader {

    /**
     * Contexto usado para acessar o cache da aplicação
     */
    private Context context;

    /**
     * Objeto que representa a data e hora atual da transação
     */
    Date transactionDateTime;

    /**
     * Construtor
     */
    public TablesDownloader(Context context){

        // The context is needed later by createAAccConfUpdate to open the application cache.
        this.context = context;
        // Captured once here, so every activeApplication call on this instance carries the
        // construction time, not the time of the call.
        transactionDateTime = new Date();
    }

    /**
     * Assembles the header, a security trailer and the POI identification, then adds exactly one
     * data set from createDataSetStoneCode. DownloadTransfer is false and FormatVersion is 2.0.
     */
    public StatusReportRequest activeApplication(String stoneCode, String sakType){

        StatusReportRequest request = new StatusReportRequest();
                            request.data = new StatusReportData();
        request.data.header = new Header();
        request.data.header.DownloadTransfer = false;
        request.data.header.FormatVersion = "2.0";
        // Uses transactionDateTime from the constructor, so two requests from the same instance
        // get identical timestamps.
        request.data.header.CreationDateTime = GlobalInformations.FORMAT_DATE.format(transactionDateTime) + "T" + GlobalInformations.FORMAT_HOUR.format(transactionDateTime);

        request.data.securityTrailer = new SecurityTrailer();
        // The content type is set only in this method; createAAccConfUpdate does not set a
        // security trailer.
        request.data.securityTrailer.contentType = ContentTypeEnum.PlainData;

        request.data.statusReport = new StatusReportContent();
        request.data.statusReport.POIIdentification = new PoiIdentification();
        request.data.statusReport.POIIdentification.Type = PartyTypeCodeEnum.OriginatingPOI;
        // Type is the originating POI but the issuer is the terminal manager, unlike
        // createAAccConfUpdate, where both are OriginatingPOI.
        request.data.statusReport.POIIdentification.Issuer = PartyTypeCodeEnum.TerminalManager;

        // A fresh list whose only element is the data set added below.
        request.data.statusReport.dataSet = new ArrayList<>();

        DataSet dataSet = createDataSetStoneCode(stoneCode, sakType);
        request.data.statusReport.dataSet.add(dataSet);

        return request;

    }

    /**
     * Builds a status-report data set that requests merchant parameters and lists two POI
     * components, the merchant first and the terminal second.
     */
    private DataSet createDataSetStoneCode(String stoneCode, String sakType){

                            DataSet datasetRequest = new DataSet();
        datasetRequest.Identification           = new DataSetIdentification();
        datasetRequest.Identification.Type      = DataSetCategoryCodeEnum.StatusReport;

        datasetRequest.content                      = new Content();
        datasetRequest.content.DataSetRequired      = new DataSetRequired();
        datasetRequest.content.DataSetRequired.Identification   = new DataSetIdentification();
        datasetRequest.content.DataSetRequired.Identification.Type = DataSetCategoryCodeEnum.MerchantParameters;

        datasetRequest.content.PoiComponent = new ArrayList<>();
                            PoiComponent poiComponentMer                    = new PoiComponent();
        poiComponentMer.Type                                                = PoiComponentTypeCode.MerchantParameters;
        poiComponentMer.Identification                                      = new PointOfInteractionComponentIdentification();
        // The provider is the fixed text STONECODE, and the caller's stoneCode is the
        // identification.
        poiComponentMer.Identification.ProviderIdentification               = "STONECODE";
        poiComponentMer.Identification.Identification                       = stoneCode;


                            PoiComponent poiComponentTerm                   = new PoiComponent();
        poiComponentTerm.Type                                               = PoiComponentTypeCode.Terminal;
        poiComponentTerm.Identification                                     = new PointOfInteractionComponentIdentification();

        // sakType fills provider, identification and serial number alike, so a null sakType leaves
        // all three null.
        poiComponentTerm.Identification.ProviderIdentification            = sakType;
        poiComponentTerm.Identification.Identification                    = sakType;
        poiComponentTerm.Identification.SerialNumber                      = sakType;


        // The merchant component is added before the terminal one, so index 0 is the merchant and
        // index 1 the terminal.
        datasetRequest.content.PoiComponent.add(poiComponentMer);
        datasetRequest.content.PoiComponent.add(poiComponentTerm);

        return datasetRequest;

    }

    /**
     * Builds an update request for two terminal parameter tables, AIDS then CAPKS, each at version
     * 1 and stamped with the time of this call. The merchant cache file must decrypt to a non-null
     * UserModel, because its merchant SAK becomes the POI identification. A null result makes the
     * getMerchantSak call throw NullPointerException.
     */
    public AcceptorConfigurationUpdate createAAccConfUpdate(){

        // Unlike activeApplication, this reads the clock on each call, and one value is shared by
        // the header and both data sets.
        Date currentTime = Calendar.getInstance().getTime();
        ApplicationCache applicationCache = new ApplicationCache(context);

        String currentTimeAsString = GlobalInformations.FORMAT_DATE.format(currentTime) + "T" + GlobalInformations.FORMAT_HOUR.format(currentTime);

        AcceptorConfigurationUpdate acceptorConfigurationUpdate = new AcceptorConfigurationUpdate();
        // The namespace is set only on this request; the StatusReportRequest from
        // activeApplication gets none here.
        acceptorConfigurationUpdate.xmlns = "urn:StatusReportV02.1";

        acceptorConfigurationUpdate.setStatusReportData( new StatusReportData());
        // This header has only a creation time and a format version; DownloadTransfer is not set
        // here.
        acceptorConfigurationUpdate.getStatusReportData().header = new Header();
        acceptorConfigurationUpdate.getStatusReportData().header.CreationDateTime = currentTimeAsString;
        acceptorConfigurationUpdate.getStatusReportData().header.FormatVersion = "2.0";

        // create dataSet for aids table
        DataSet aidTableDataSet = new DataSet();
        aidTableDataSet.content = new Content();
        aidTableDataSet.content.DataSetRequired = new DataSetRequired();
        aidTableDataSet.content.DataSetRequired.Identification = new DataSetIdentification();
        // Names the AIDS table in category TerminalParameters at version 1; the CAPKS set below
        // differs only in its name.
        aidTableDataSet.content.DataSetRequired.Identification.name = "AIDS";
        aidTableDataSet.content.DataSetRequired.Identification.Type = DataSetCategoryCodeEnum.TerminalParameters;
        aidTableDataSet.content.DataSetRequired.Identification.Version = "1";

        aidTableDataSet.Identification = new DataSetIdentification();
        aidTableDataSet.Identification.creationDateTime = currentTimeAsString;
        aidTableDataSet.Identification.Type = DataSetCategoryCodeEnum.StatusReport;

        acceptorConfigurationUpdate.getStatusReportData().statusReport = new StatusReportContent();
        // The list is created before the AIDS set is added; the CAPKS set is appended after it,
        // giving two entries in that order.
        acceptorConfigurationUpdate.getStatusReportData().statusReport.dataSet = new ArrayList<>();
        acceptorConfigurationUpdate.getStatusReportData().statusReport.dataSet.add(aidTableDataSet);


        // create dataSet for capks table
        DataSet capkTableDataSet = new DataSet();
        capkTableDataSet.content = new Content();
        capkTableDataSet.content.DataSetRequired = new DataSetRequired();
        capkTableDataSet.content.DataSetRequired.Identification = new DataSetIdentification();
        capkTableDataSet.content.DataSetRequired.Identification.name = "CAPKS";
        capkTableDataSet.content.DataSetRequired.Identification.Type = DataSetCategoryCodeEnum.TerminalParameters;
        capkTableDataSet.content.DataSetRequired.Identification.Version = "1";

        capkTableDataSet.Identification = new DataSetIdentification();
        capkTableDataSet.Identification.creationDateTime = currentTimeAsString;
        capkTableDataSet.Identification.Type = DataSetCategoryCodeEnum.StatusReport;

        acceptorConfigurationUpdate.getStatusReportData().statusReport.dataSet.add(capkTableDataSet);

        acceptorConfigurationUpdate.getStatusReportData().statusReport.POIIdentification = new PoiIdentification();
        // Both issuer and type are OriginatingPOI here.
        acceptorConfigurationUpdate.getStatusReportData().statusReport.POIIdentification.Issuer = PartyTypeCodeEnum.OriginatingPOI;
        acceptorConfigurationUpdate.getStatusReportData().statusReport.POIIdentification.Type = PartyTypeCodeEnum.OriginatingPOI;

        UserModel userModel= (UserModel) applicationCache.decryptFileJSON(GlobalInformations.FILE_MERCHANT, UserModel.class);
        // The merchant SAK read from the cache becomes the POI identification.
        acceptorConfigurationUpdate.getStatusReportData().statusReport.POIIdentification.Identification = userModel.getMerchantSak();
        // return object
        return acceptorConfigurationUpdate;
    }



    public Context getContext(){
        return context;
    }

}
