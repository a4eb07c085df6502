/*
 * Holds one card's decoded fields as mutable state with one getter per field; setters take fields
 * in the groups the reader produces, and setNames and setAddress spread '#'-separated parts over
 * fixed positions. Nothing is validated: a short array throws ArrayIndexOutOfBoundsException and
 * the other setters store what they are given.
 */
package th.or.quatevio.common.smartcard.bean;

import java.util.Date;

/**
 * The fields of a Thai national ID card (DOPA card), as decoded by ThaiSmartCard.
 */
public class DOPAProfileBean {
	private String citizenID, nameTH_Prefix, nameTH_FirstName, nameTH_SurName;
	private String nameEN_Prefix, nameEN_FirstName, nameEN_MiddleName, nameEN_SurName;
	private String address_No, address_Moo, address_Alley, address_Soi, address_Road, address_Tumbol, address_Amphur, address_Province;
	private String issuerID, issuerAgency, issuerPlace, imageNumber, cardNumber;
	private Date birthDate, issueDate, expireDate;
	/**
	 * age is whole years computed by the caller; sex is the card's one-digit code stored as an
	 * int.
	 */
	private int age, sex;
	/**
	 * The array passed to setCard is kept by reference and getImage returns that same array, so
	 * changes to it show through.
	 */
	private byte[] image;

	public String getCitizenID() { return citizenID; }
	public String getNameTH_Prefix() { return nameTH_Prefix; }
	public String getNameTH_FirstName() { return nameTH_FirstName; }
	public String getNameTH_SurName() { return nameTH_SurName; }
	public String getNameEN_Prefix() { return nameEN_Prefix; }
	public String getNameEN_FirstName() { return nameEN_FirstName; }
	public String getNameEN_MiddleName() { return nameEN_MiddleName; }
	public String getNameEN_SurName() { return nameEN_SurName; }
	public Date getBirthDate() { return birthDate; }
	public int getAge() { return age; }
	public int getSex() { return sex; }
	public String getAddress_No() { return address_No; }
	public String getAddress_Moo() { return address_Moo; }
	public String getAddress_Alley() { return address_Alley; }
	public String getAddress_Soi() { return address_Soi; }
	public String getAddress_Road() { return address_Road; }
	public String getAddress_Tumbol() { return address_Tumbol; }
	public String getAddress_Amphur() { return address_Amphur; }
	public String getAddress_Province() { return address_Province; }
	public Date getIssueDate() { return issueDate; }
	public Date getExpireDate() { return expireDate; }
	public String getIssuerID() { return issuerID; }
	public String getIssuerAgency() { return issuerAgency; }
	public String getIssuerPlace() { return issuerPlace; }
	public String getImageNumber() { return imageNumber; }
	public String getCardNumber() { return cardNumber; }
	public byte[] getImage() { return image; }

	public void setCitizenID(String citizenID) { this.citizenID = citizenID; }
	/** Names and address come as the card's parts: prefix, first, middle, last; no to province. */
	public void setNames(String[] th, String[] en) {
		// Index 2 of th is skipped, so the Thai middle part is never stored; th and en each need
		// at least four entries.
		nameTH_Prefix = th[0]; nameTH_FirstName = th[1]; nameTH_SurName = th[3];
		nameEN_Prefix = en[0]; nameEN_FirstName = en[1]; nameEN_MiddleName = en[2]; nameEN_SurName = en[3];
	}
	public void setAddress(String[] a) {
		address_No = a[0]; address_Moo = a[1]; address_Alley = a[2]; address_Soi = a[3];
		// a needs at least eight entries; any beyond index 7 are ignored.
		address_Road = a[4]; address_Tumbol = a[5]; address_Amphur = a[6]; address_Province = a[7];
	}
	public void setBirth(Date birthDate, int age, int sex) { this.birthDate = birthDate; this.age = age; this.sex = sex; }
	/**
	 * issuerID, agency and place are all Strings, so swapped arguments still compile; callers must
	 * keep this order.
	 */
	public void setIssue(String issuerID, String agency, String place, Date issueDate, Date expireDate) {
		this.issuerID = issuerID; issuerAgency = agency; issuerPlace = place; this.issueDate = issueDate; this.expireDate = expireDate;
	}
	/**
	 * imageNumber comes before cardNumber; both are Strings, so the compiler will not catch them
	 * swapped.
	 */
	public void setCard(String imageNumber, String cardNumber, byte[] image) {
		this.imageNumber = imageNumber; this.cardNumber = cardNumber; this.image = image;
	}
}
