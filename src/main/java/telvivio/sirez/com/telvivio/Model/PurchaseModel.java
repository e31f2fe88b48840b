/*
 * Serializable record of one purchase, with int flags, modes and amounts and string identifiers
 * for product, package, transaction and coupon. Every field is public and also has a getter and
 * setter, so callers may use either route and both see the same value. No amounts are computed
 * here, so any relation between the total, the amount to pay and the wallet amount is up to the
 * code that fills the object.
 */
package telvivio.sirez.com.telvivio.Model;

import java.io.Serializable;

public class PurchaseModel implements Serializable {
    /**
     * Public fields are serialised like private ones; changing visibility would break code that
     * reads them directly.
     */
    public int IN_APP_FLAG;
    public int IN_APP_TOTAL_AMOUNT;
    /**
     * String fields start as a single space, not an empty string or null, so a check for emptiness
     * on a new instance returns false.
     */
    public String IN_APP_PRODUCT_ID = " ";

    public int getIN_APP_FLAG() {
        return IN_APP_FLAG;
    }

    public void setIN_APP_FLAG(int IN_APP_FLAG) {
        this.IN_APP_FLAG = IN_APP_FLAG;
    }

    public int getIN_APP_TOTAL_AMOUNT() {
        return IN_APP_TOTAL_AMOUNT;
    }

    public void setIN_APP_TOTAL_AMOUNT(int IN_APP_TOTAL_AMOUNT) {
        this.IN_APP_TOTAL_AMOUNT = IN_APP_TOTAL_AMOUNT;
    }

    public String getIN_APP_PRODUCT_ID() {

        return IN_APP_PRODUCT_ID;
    }

    public void setIN_APP_PRODUCT_ID(String IN_APP_PRODUCT_ID) {
        this.IN_APP_PRODUCT_ID = IN_APP_PRODUCT_ID;
    }

    /**
     * Declared between accessors; like the other int fields it defaults to 0 until set.
     */
    public int IN_APP_COURSE_ID;

    public int getIN_APP_COURSE_ID() {
        return IN_APP_COURSE_ID;
    }

    public void setIN_APP_COURSE_ID(int IN_APP_COURSE_ID) {
        this.IN_APP_COURSE_ID = IN_APP_COURSE_ID;
    }

    /**
     * Defaults to 0; this class assigns no meaning to particular mode values.
     */
    public int IN_APP_PURCHASE_MODE;
    public String IN_APP_PURCHASE_INFO = " ";
    public String IN_APP_PACKAGE_ID = " ";
    public String IN_APP_ID = " ";
    public String IN_APP_TRANSACTION_ID = " ";
    /**
     * Amounts are plain ints with no unit or currency field here, and any sum of them is not
     * guarded against overflow.
     */
    public int IN_APP_AMOUNT_HAVE_TO_PAY;
    public int IN_APP_WALLET_AMOUNT;
    public String IN_APP_COUPON_CODE = " ";

    public int getIN_APP_PURCHASE_MODE() {
        return IN_APP_PURCHASE_MODE;
    }

    public void setIN_APP_PURCHASE_MODE(int IN_APP_PURCHASE_MODE) {
        this.IN_APP_PURCHASE_MODE = IN_APP_PURCHASE_MODE;
    }

    public String getIN_APP_PURCHASE_INFO() {
        return IN_APP_PURCHASE_INFO;
    }

    public void setIN_APP_PURCHASE_INFO(String IN_APP_PURCHASE_INFO) {
        this.IN_APP_PURCHASE_INFO = IN_APP_PURCHASE_INFO;
    }

    public String getIN_APP_PACKAGE_ID() {
        return IN_APP_PACKAGE_ID;
    }

    public void setIN_APP_PACKAGE_ID(String IN_APP_PACKAGE_ID) {
        this.IN_APP_PACKAGE_ID = IN_APP_PACKAGE_ID;
    }

    public String getIN_APP_ID() {
        return IN_APP_ID;
    }

    public void setIN_APP_ID(String IN_APP_ID) {
        this.IN_APP_ID = IN_APP_ID;
    }

    public String getIN_APP_TRANSACTION_ID() {
        return IN_APP_TRANSACTION_ID;
    }

    public void setIN_APP_TRANSACTION_ID(String IN_APP_TRANSACTION_ID) {
        this.IN_APP_TRANSACTION_ID = IN_APP_TRANSACTION_ID;
    }

    public int getIN_APP_AMOUNT_HAVE_TO_PAY() {
        return IN_APP_AMOUNT_HAVE_TO_PAY;
    }

    public void setIN_APP_AMOUNT_HAVE_TO_PAY(int IN_APP_AMOUNT_HAVE_TO_PAY) {
        this.IN_APP_AMOUNT_HAVE_TO_PAY = IN_APP_AMOUNT_HAVE_TO_PAY;
    }

    public int getIN_APP_WALLET_AMOUNT() {
        return IN_APP_WALLET_AMOUNT;
    }

    public void setIN_APP_WALLET_AMOUNT(int IN_APP_WALLET_AMOUNT) {
        this.IN_APP_WALLET_AMOUNT = IN_APP_WALLET_AMOUNT;
    }

    public String getIN_APP_COUPON_CODE() {
        return IN_APP_COUPON_CODE;
    }

    public void setIN_APP_COUPON_CODE(String IN_APP_COUPON_CODE) {
        this.IN_APP_COUPON_CODE = IN_APP_COUPON_CODE;
    }
}
