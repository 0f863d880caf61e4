/*
 * Holds one tracking event for a parcel as eight String fields. They are set together through the
 * constructor and then read or replaced one at a time through plain getters and setters. No field
 * is parsed, checked or derived from another.
 */
package one.sarlvalleycom.worketplace.Listitem;

public class ListItemParcelTracking {

    private String date_status;
    private String tracking;
    private String status;
    private String reason;
    /**
     * The ids are Strings, not numbers, so equals compares text: "07" and "7" are different values
     * here.
     */
    private String wilaya_id;
    private String commune_id;
    private String wilaya_name;
    private String commune_name;



    /**
     * All eight parameters are Strings, so putting two in the wrong order still compiles. The
     * order is date_status, tracking, status, reason, then both ids before both names.
     */
    public ListItemParcelTracking(String date_status, String tracking, String status, String reason, String wilaya_id, String commune_id, String wilaya_name, String commune_name) {
        this.date_status = date_status;
        this.tracking = tracking;
        this.status = status;
        this.reason = reason;
        this.wilaya_id = wilaya_id;
        this.commune_id = commune_id;
        this.wilaya_name = wilaya_name;
        this.commune_name = commune_name;
    }

    public String getDate_status() {
        return date_status;
    }

    public void setDate_status(String date_status) {
        this.date_status = date_status;
    }

    public String getTracking() {
        return tracking;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getWilaya_id() {
        return wilaya_id;
    }

    public void setWilaya_id(String wilaya_id) {
        this.wilaya_id = wilaya_id;
    }

    public String getCommune_id() {
        return commune_id;
    }

    public void setCommune_id(String commune_id) {
        this.commune_id = commune_id;
    }

    public String getWilaya_name() {
        return wilaya_name;
    }

    public void setWilaya_name(String wilaya_name) {
        this.wilaya_name = wilaya_name;
    }

    public String getCommune_name() {
        return commune_name;
    }

    public void setCommune_name(String commune_name) {
        this.commune_name = commune_name;
    }

}
