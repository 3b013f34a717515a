/*
 * Parses a GCR reply, which holds card read data, into typed fields. The constructor reads
 * fixed-width fields in a set order and then reads an optional tail chosen by
 * credentialNetworkSize. A parse failure stops reading and, for a reply that claimed success, sets
 * status 999. The getters expose the parsed values, and toString lists every field, including the
 * track size fields that have no getters.
 */
package stone.providers;

import android.util.Log;

import java.util.Date;

import stone.providers.commands.CommandResponseAbstract;
import stone.utils.GlobalInformations;

class GcrResponseCommand extends CommandResponseAbstract
{
	//REGION ATTRIBUTES

	private int cardType;
	private int statusChip;
	private int appType;
	private int acqidx;
	private int recidx;
	private int firstTrackSize;
	private String firstTrack;
	private int secondTrackSize;
	private String secondTrack;
	private int thirdTrackSize;
	private String thirdTrack;
	private int panSize;
	private String panCard;
	private int panSequenceNumber;
	private String applicationLabel;
	private int serviceCode;
	private String cardHolderName;
	private Date expirationDate;
	private String ruf;
	private int issuerCountryCode;
	private int credentialNetworkSize;
	private int networkApplicationIdentifierSize;
	private String applicationIdentifier;
	private String applicationLabelCredential;
	private String applicationPreferredName;
	private String applicationUsageControl;


	private final int MAGNETIC = 0;
	private final int ICC_EMV = 3;
	private final int CTLS_EMV = 6;
	private final int CTLS_AS_TARGE = 5;


	//ENDREGION

	//REGION CONSTRUCTOR

	public GcrResponseCommand(String response) {
		super(response);


		try {
			// Each reader takes the next field of the given width, so resizing or reordering any
			// line shifts every field after it. The fixed part spans 345 characters after what the
			// base constructor consumed. Sums along the way: 12 through recidx, 236 through
			// thirdTrack and 342 through issuerCountryCode.
			commandLength = readInt(3);
			cardType = readInt(2);
			statusChip = readInt(1);
			appType = readInt(2);
			acqidx = readInt(2);
			recidx = readInt(2);
			firstTrackSize = readInt(2);
			// Tracks are read at their full fixed widths of 76, 37 and 104 characters, whatever
			// the preceding size fields hold.
			firstTrack = readString(76);
			secondTrackSize = readInt(2);
			secondTrack = readString(37);
			thirdTrackSize = readInt(3);
			thirdTrack = readString(104);
			panSize = readInt(2);
			panCard = readString(19);
			panSequenceNumber = readInt(2);
			applicationLabel = readString(16);
			serviceCode = readInt(3);
			cardHolderName = readString(26);
			// Six digits in yyMMdd order, parsed as a Date; a malformed value throws into the
			// catch below.
			expirationDate = readDateTime(6, "yyMMdd");
			ruf = readString(29);
			issuerCountryCode = readInt(3);
			credentialNetworkSize = readInt(3);

			// A value of 1 adds 66 more characters (2 + 32 + 16 + 16), so the reply runs to 411. A
			// value of 2 adds 10, for 355. Any other value reads nothing further and leaves all
			// four tail fields null or 0.
			if (credentialNetworkSize == 1) {
				networkApplicationIdentifierSize = readInt(2);
				applicationIdentifier = readString(32);
				applicationLabelCredential = readString(16);
				applicationPreferredName = readString(16);
			} else if (credentialNetworkSize == 2) {
				applicationUsageControl = readString(10);
			}
		}catch (Exception e){

			// Any parse error stops reading, so later fields keep their defaults of 0 or null. A
			// reply that claims success then fails with 999, as in GocResponseCommand; an error
			// status, which comes without a body, is kept. Only user code 1908 logs the error.
			if(status == 0)
				status = 999;
			if( GlobalInformations.getUserModel().getUserCode() == 1908) {
				Log.e("Erro", "Error in GcrResponse constructor");
				e.printStackTrace();
			}
		}

	}

	//ENDREGION
	//REGION GETTERS

	public int getCardType() {
		return cardType;
	}

	public int getStatusChip() {
		return statusChip;
	}

	public int getAppType() {
		return appType;
	}

	public int getAcqidx() {
		return acqidx;
	}

	public int getRecidx() {
		return recidx;
	}

	public String getFirstTrack() {
		return firstTrack;
	}

	public String getSecondTrack() {
		return secondTrack;
	}

	public String getThirdTrack() {
		return thirdTrack;
	}

	public int getPanSize() {
		return panSize;
	}

	public String getPanCard() {
		return panCard;
	}

	public int getPanSequenceNumber() {
		return panSequenceNumber;
	}

	public String getApplicationLabel() {
		return applicationLabel;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getRuf() {
		return ruf;
	}

	public int getIssuerCountryCode() {
		return issuerCountryCode;
	}

	/**
	 * The returned value tells which tail getters hold data: 1 fills the identifier, label and
	 * preferred name; 2 fills the usage control.
	 */
	public int getCredentialNetworkSize() {
		return credentialNetworkSize;
	}

	public int getNetworkApplicationIdentifierSize() {
		return networkApplicationIdentifierSize;
	}

	public String getApplicationIdentifier() {
		return applicationIdentifier;
	}

	public String getApplicationLabelCredential() {
		return applicationLabelCredential;
	}

	public String getApplicationPreferredName() {
		return applicationPreferredName;
	}

	public String getApplicationUsageControl() {
		return applicationUsageControl;
	}

	//ENDREGION

	//REGION TOSTRING


	@Override public String toString() {
		// Fields not reached because of a parse error print as 0 or null.
		return "GcrResponseCommand{"
				+ "cardType=" + cardType
				+ ", statusChip=" + statusChip
				+ ", appType=" + appType
				+ ", acqidx=" + acqidx
				+ ", recidx=" + recidx
				+ ", firstTrackSize=" + firstTrackSize
				+ ", firstTrack='" + firstTrack + '\''
				+ ", secondTrackSize=" + secondTrackSize
				+ ", secondTrack='" + secondTrack + '\''
				+ ", thirdTrackSize=" + thirdTrackSize
				+ ", thirdTrack='" + thirdTrack + '\''
				+ ", panSize=" + panSize
				+ ", panCard='" + panCard + '\''
				+ ", panSequenceNumber=" + panSequenceNumber
				+ ", applicationLabel='" + applicationLabel + '\''
				+ ", serviceCode=" + serviceCode
				+ ", cardHolderName='" + cardHolderName + '\''
				+ ", expirationDate=" + expirationDate
				+ ", ruf=" + ruf
				+ ", issuerCountryCode=" + issuerCountryCode
				+ ", credentialNetworkSize=" + credentialNetworkSize
				+ ", networkApplicationIdentifierSize=" + networkApplicationIdentifierSize
				+ ", applicationIdentifier='" + applicationIdentifier + '\''
				+ ", applicationLabelCredential='" + applicationLabelCredential + '\''
				+ ", applicationPreferredName='" + applicationPreferredName + '\''
				+ ", applicationUsageControl='" + applicationUsageControl + '\''
				+ '}';
	}

	//ENDREGION


}
