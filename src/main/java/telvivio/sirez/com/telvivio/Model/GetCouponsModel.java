/*
 * Coupon record that Android can pass between components as a Parcelable, with string identifiers,
 * three nullable Long timestamps, int limits and value fields, and string unit and currency.
 * writeToParcel flattens the fields in one fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. Adding, removing or reordering a field
 * therefore means changing both methods together, or later fields are read from the wrong
 * positions. The public no-arg constructor builds an empty instance for code that fills it through
 * setters.
 */
package telvivio.sirez.com.telvivio.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class GetCouponsModel implements Parcelable {
    private String H_REF = "";
    private String TYPE = "";
    private String ID = "";
    private String COUPON_CODE = "";
    /**
     * Boxed Long rather than long, so these three timestamps can be null; they are null on a new
     * instance until set.
     */
    private Long CREATED;
    private Long START_TIME;
    private Long EXPIRY_TIME ;
    /**
     * The int limits, value and status default to 0 on an instance built with the no-arg
     * constructor.
     */
    private int ALLOWED_USERS;
    private int REMEMPTION_LIMIT_TOTAL;
    private int REMEMPTION_LIMIT_PER_USER;
    private int VALUE ;
    private String VALUE_UNIT = "";
    private String CURRENCY = "";
    private int ACTIVE_STATUS;

    public GetCouponsModel() {
    }

    public String getH_REF() {
        return H_REF;
    }

    public void setH_REF(String h_REF) {
        this.H_REF = h_REF;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String tYPE) {
        this.TYPE = tYPE;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public String getCOUPON_CODE() {
        return COUPON_CODE;
    }

    public void setCOUPON_CODE(String cOUPON_CODE) {
        this.COUPON_CODE = cOUPON_CODE;
    }

    public Long getCREATED() {
        return CREATED;
    }

    public void setCREATED(Long cREATED) {
        this.CREATED = cREATED;
    }

    public Long getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(Long sTART_TIME) {
        this.START_TIME = sTART_TIME;
    }

    public Long getEXPIRY_TIME() {
        return EXPIRY_TIME;
    }

    public void setEXPIRY_TIME(Long eXPIRY_TIME) {
        this.EXPIRY_TIME = eXPIRY_TIME;
    }

    public int getALLOWED_USERS() {
        return ALLOWED_USERS;
    }

    public void setALLOWED_USERS(int aLLOWED_USERS) {
        this.ALLOWED_USERS = aLLOWED_USERS;
    }

    public int getREMEMPTION_LIMIT_TOTAL() {
        return REMEMPTION_LIMIT_TOTAL;
    }

    public void setREMEMPTION_LIMIT_TOTAL(int rEMEMPTION_LIMIT_TOTAL) {
        this.REMEMPTION_LIMIT_TOTAL = rEMEMPTION_LIMIT_TOTAL;
    }

    public int getREMEMPTION_LIMIT_PER_USER() {
        return REMEMPTION_LIMIT_PER_USER;
    }

    public void setREMEMPTION_LIMIT_PER_USER(int rEMEMPTION_LIMIT_PER_USER) {
        this.REMEMPTION_LIMIT_PER_USER = rEMEMPTION_LIMIT_PER_USER;
    }

    public int getVALUE() {
        return VALUE;
    }

    public void setVALUE(int vALUE) {
        this.VALUE = vALUE;
    }

    public String getVALUE_UNIT() {
        return VALUE_UNIT;
    }

    public void setVALUE_UNIT(String vALUE_UNIT) {
        this.VALUE_UNIT = vALUE_UNIT;
    }

    public String getCURRENCY() {
        return CURRENCY;
    }

    public void setCURRENCY(String cURRENCY) {
        this.CURRENCY = cURRENCY;
    }

    public int getACTIVE_STATUS() {
        return ACTIVE_STATUS;
    }

    public void setACTIVE_STATUS(int aCTIVE_STATUS) {
        this.ACTIVE_STATUS = aCTIVE_STATUS;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a string written as null comes
     * back null here, replacing the empty-string default.
     */
    protected GetCouponsModel(Parcel in) {
        H_REF = in.readString();
        TYPE = in.readString();
        ID = in.readString();
        COUPON_CODE = in.readString();
        // readValue with the Long class loader returns the boxed value or null, mirroring
        // writeValue, so a null timestamp survives the round trip.
        CREATED = (Long) in.readValue(Long.class.getClassLoader());
        START_TIME = (Long) in.readValue(Long.class.getClassLoader());
        EXPIRY_TIME = (Long) in.readValue(Long.class.getClassLoader());
        ALLOWED_USERS = in.readInt();
        REMEMPTION_LIMIT_TOTAL = in.readInt();
        REMEMPTION_LIMIT_PER_USER = in.readInt();
        VALUE = in.readInt();
        VALUE_UNIT = in.readString();
        CURRENCY = in.readString();
        ACTIVE_STATUS = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(H_REF);
        dest.writeString(TYPE);
        dest.writeString(ID);
        dest.writeString(COUPON_CODE);
        // writeValue is used for the Long fields because writeLong cannot carry null; it also
        // writes a type tag that readValue relies on.
        dest.writeValue(CREATED);
        dest.writeValue(START_TIME);
        dest.writeValue(EXPIRY_TIME);
        dest.writeInt(ALLOWED_USERS);
        dest.writeInt(REMEMPTION_LIMIT_TOTAL);
        dest.writeInt(REMEMPTION_LIMIT_PER_USER);
        dest.writeInt(VALUE);
        dest.writeString(VALUE_UNIT);
        dest.writeString(CURRENCY);
        dest.writeInt(ACTIVE_STATUS);
    }

    /**
     * The Parcelable contract requires this public static CREATOR field, so it must stay even
     * though nothing in this class refers to it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GetCouponsModel> CREATOR = new Parcelable.Creator<GetCouponsModel>() {
        @Override
        public GetCouponsModel createFromParcel(Parcel in) {
            return new GetCouponsModel(in);
        }

        @Override
        public GetCouponsModel[] newArray(int size) {
            return new GetCouponsModel[size];
        }
    };
}
