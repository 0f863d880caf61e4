/*
 * Holds one notification record as a mutable value object. The constructor fills all eight fields
 * in a single positional call, and each field then has its own getter and setter with no checks,
 * defaults or derived values. Instances share no state, so a setter changes only the object it is
 * called on.
 */
package one.sarlvalleycom.worketplace.Listitem;

public class ListItemNotification  {


    private int notification_box_id ;
    private int client_id ;
    private String notification_title ;
    private String notification ;
    /**
     * Stored as a plain int. Neither the constructor nor setSeen limits its range, so any int is
     * kept as given.
     */
    private int seen ;
    private int type ;
    /**
     * Both timestamps are kept as the Strings received and are never parsed, so any ordering or
     * comparison of them must be done by the caller.
     */
    private String updated_at ;
    private String created_at ;

    /**
     * notification_title comes before notification, and both are Strings, so swapping those two
     * arguments still compiles.
     */
    public ListItemNotification(int notification_box_id, int client_id, String notification_title, String notification, int seen, int type, String updated_at, String created_at) {
        this.notification_box_id = notification_box_id;
        this.client_id = client_id;
        this.notification_title = notification_title;
        this.notification = notification;
        this.seen = seen;
        this.type = type;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getNotification_box_id() {
        return notification_box_id;
    }

    public void setNotification_box_id(int notification_box_id) {
        this.notification_box_id = notification_box_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getNotification_title() {
        return notification_title;
    }

    public void setNotification_title(String notification_title) {
        this.notification_title = notification_title;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
