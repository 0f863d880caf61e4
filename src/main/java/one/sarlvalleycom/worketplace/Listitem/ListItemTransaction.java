/*
 * Holds one payment request of the balance history as received. Its getters expose the request id,
 * amount, paid flag, note and creation date, and the other fields are only stored.
 */
package one.sarlvalleycom.worketplace.Listitem;

/**
 * Plain holder for one payment request of the balance history.
 */
public class ListItemTransaction {

    private int request_id;
    private int client_id;
    /**
     * The requested amount as a number, unlike the text prices of the product holders.
     */
    private double value;
    /**
     * The payment mode kept as an int code, with no mapping to labels here.
     */
    private int mode_payment;
    private String ccp_account;
    private String address;
    /**
     * The coordinates are kept as text, exactly as received.
     */
    private String latitude;
    private String longitude;
    /**
     * An int flag, not a boolean; its meaning depends on the values the server sends.
     */
    private int payed;
    private String note;
    private String updated_at;
    private String created_at;

    public ListItemTransaction(int request_id, int client_id, double value, int mode_payment, String ccp_account, String address, String latitude, String longitude, int payed, String note, String updated_at, String created_at) {
        this.request_id = request_id;
        this.client_id = client_id;
        this.value = value;
        this.mode_payment = mode_payment;
        this.ccp_account = ccp_account;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.payed = payed;
        this.note = note;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getRequest_id() {
        return request_id;
    }

    public double getValue() {
        return value;
    }

    public int getPayed() {
        return payed;
    }

    public String getNote() {
        return note;
    }

    public String getCreated_at() {
        return created_at;
    }
}
