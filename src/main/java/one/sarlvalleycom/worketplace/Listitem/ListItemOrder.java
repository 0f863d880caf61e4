/*
 * Holds one order as a flat, mutable record of thirty-five fields. They are filled in one
 * positional constructor call and then read or replaced field by field through plain getters and
 * setters. No field is validated, normalised or computed from another, and each setter touches
 * only its own field. Related values such as total and price_total, or the two delivery groups,
 * can therefore drift apart if only one of them is updated. Instances share no state.
 */
package one.sarlvalleycom.worketplace.Listitem;

public class ListItemOrder {


    private int command_id ;
    private int client_id ;
    /**
     * active and state are stored as given. No code here limits them to particular values or ties
     * one to the other.
     */
    private int active ;
    private int state ;
    /**
     * Money amounts here are binary doubles, so sums can carry rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004, and comparisons need a tolerance rather than ==.
     */
    private double client_commission ;
    /**
     * total is kept as text and never parsed. Arithmetic on it needs a conversion by the caller,
     * e.g. Double.parseDouble, which throws NumberFormatException on text such as "12,5".
     */
    private String total ;
    private String message ;
    private String comment ;
    private String client_name ;
    /**
     * client_mobile is an int, so a number read with a leading zero loses it: parsing "0550" gives
     * 550. client_mobile_2 is a String and keeps the characters exactly as written.
     */
    private int client_mobile ;
    private double delivery_cost ;
    private String client_address ;
    private String client_mobile_2 ;
    /**
     * code_wilaya, client_wilaya and client_commune are independent Strings, and nothing here
     * checks that a code matches its name.
     */
    private String code_wilaya ;
    private String client_wilaya ;
    private String client_commune ;

    /**
     * Coordinates are primitive doubles, so a missing location cannot be expressed as null. No
     * range check keeps latitude within -90 to 90 or longitude within -180 to 180.
     */
    private double latitude ;
    private double longitude ;

    /**
     * sended_at, updated_at and created_at are stored as unparsed text. Sorting them as Strings
     * matches time order only if every value uses the same fixed-width format.
     */
    private String sended_at ;
    /**
     * The only boxed number in the class, so it may be null while every other numeric field always
     * holds a value.
     */
    private Double price_total ;
    private String updated_at ;
    private String created_at ;
    /**
     * Two parallel groups, suffixed 01-03 and 1-3, each holding three delivery orders and three
     * comments. Each of the twelve fields is separate, and the constructor maps each parameter to
     * the field of the same name.
     */
    private int delivery_order_01 ;
    private int delivery_order_02 ;
    private int delivery_order_03 ;
    private String delivery_comment_01 ;
    private String delivery_comment_02 ;
    private String delivery_comment_03 ;
    /**
     * Independent of the 01-03 group above: setting delivery_order_1 leaves delivery_order_01
     * unchanged, and the reverse is also true.
     */
    private int delivery_order_1 ;
    private int delivery_order_2 ;
    private int delivery_order_3 ;
    private String delivery_comment_1 ;
    private String delivery_comment_2 ;
    private String delivery_comment_3 ;
    /**
     * The last constructor parameter, stored as given with no format check.
     */
    private String tracking_number ;

    /**
     * Parameters are positional, and many neighbouring ones share a type, so swapping two of them
     * still compiles. Callers must keep exactly this order: delivery_order_01, delivery_order_02,
     * delivery_order_03, then delivery_comment_01 to delivery_comment_03, then the same pattern for the
     * 1/2/3 group, then tracking_number.
     */
    public ListItemOrder(int command_id, int client_id, int active, int state, double client_commission, String total, String message, String comment, String client_name, int client_mobile, double delivery_cost, String client_address, String client_mobile_2, String code_wilaya, String client_wilaya, String client_commune, double latitude, double longitude, String sended_at, Double price_total, String updated_at, String created_at, int delivery_order_01, int delivery_order_02, int delivery_order_03, String delivery_comment_01, String delivery_comment_02, String delivery_comment_03, int delivery_order_1, int delivery_order_2, int delivery_order_3, String delivery_comment_1, String delivery_comment_2, String delivery_comment_3, String tracking_number) {
        // Each parameter is assigned to its same-named field with no checks, so null Strings and a
        // null price_total are kept as passed.
        this.command_id = command_id;
        this.client_id = client_id;
        this.active = active;
        this.state = state;
        this.client_commission = client_commission;
        this.total = total;
        this.message = message;
        this.comment = comment;
        this.client_name = client_name;
        this.client_mobile = client_mobile;
        this.delivery_cost = delivery_cost;
        this.client_address = client_address;
        this.client_mobile_2 = client_mobile_2;
        this.code_wilaya = code_wilaya;
        this.client_wilaya = client_wilaya;
        this.client_commune = client_commune;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sended_at = sended_at;
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.delivery_order_01 = delivery_order_01;
        this.delivery_order_02 = delivery_order_02;
        this.delivery_order_03 = delivery_order_03;
        this.delivery_comment_01 = delivery_comment_01;
        this.delivery_comment_02 = delivery_comment_02;
        this.delivery_comment_03 = delivery_comment_03;
        this.delivery_order_1 = delivery_order_1;
        this.delivery_order_2 = delivery_order_2;
        this.delivery_order_3 = delivery_order_3;
        this.delivery_comment_1 = delivery_comment_1;
        this.delivery_comment_2 = delivery_comment_2;
        this.delivery_comment_3 = delivery_comment_3;
        this.tracking_number = tracking_number;
    }

    public int getCommand_id() {
        return command_id;
    }

    public void setCommand_id(int command_id) {
        this.command_id = command_id;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Returns the commission exactly as stored; nothing here derives it from total or price_total.
     */
    public double getClient_commission() {
        return client_commission;
    }

    public void setClient_commission(double client_commission) {
        this.client_commission = client_commission;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public int getClient_mobile() {
        return client_mobile;
    }

    public void setClient_mobile(int client_mobile) {
        this.client_mobile = client_mobile;
    }

    /**
     * This class never adds delivery_cost into any total; any sum is computed by callers.
     */
    public double getDelivery_cost() {
        return delivery_cost;
    }

    public void setDelivery_cost(double delivery_cost) {
        this.delivery_cost = delivery_cost;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getClient_mobile_2() {
        return client_mobile_2;
    }

    public void setClient_mobile_2(String client_mobile_2) {
        this.client_mobile_2 = client_mobile_2;
    }

    public String getCode_wilaya() {
        return code_wilaya;
    }

    public void setCode_wilaya(String code_wilaya) {
        this.code_wilaya = code_wilaya;
    }

    public String getClient_wilaya() {
        return client_wilaya;
    }

    public void setClient_wilaya(String client_wilaya) {
        this.client_wilaya = client_wilaya;
    }

    public String getClient_commune() {
        return client_commune;
    }

    public void setClient_commune(String client_commune) {
        this.client_commune = client_commune;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSended_at() {
        return sended_at;
    }

    public void setSended_at(String sended_at) {
        this.sended_at = sended_at;
    }

    /**
     * May return null. Assigning the result to a primitive double unboxes it and throws
     * NullPointerException in that case.
     */
    public Double getPrice_total() {
        return price_total;
    }

    public void setPrice_total(Double price_total) {
        this.price_total = price_total;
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

    /**
     * Reads only the 01 field; getDelivery_order_1 below reads a different field.
     */
    public int getDelivery_order_01() {
        return delivery_order_01;
    }

    public void setDelivery_order_01(int delivery_order_01) {
        this.delivery_order_01 = delivery_order_01;
    }

    public int getDelivery_order_02() {
        return delivery_order_02;
    }

    public void setDelivery_order_02(int delivery_order_02) {
        this.delivery_order_02 = delivery_order_02;
    }

    public int getDelivery_order_03() {
        return delivery_order_03;
    }

    public void setDelivery_order_03(int delivery_order_03) {
        this.delivery_order_03 = delivery_order_03;
    }

    public String getDelivery_comment_01() {
        return delivery_comment_01;
    }

    public void setDelivery_comment_01(String delivery_comment_01) {
        this.delivery_comment_01 = delivery_comment_01;
    }

    public String getDelivery_comment_02() {
        return delivery_comment_02;
    }

    public void setDelivery_comment_02(String delivery_comment_02) {
        this.delivery_comment_02 = delivery_comment_02;
    }

    public String getDelivery_comment_03() {
        return delivery_comment_03;
    }

    public void setDelivery_comment_03(String delivery_comment_03) {
        this.delivery_comment_03 = delivery_comment_03;
    }

    public int getDelivery_order_1() {
        return delivery_order_1;
    }

    public void setDelivery_order_1(int delivery_order_1) {
        this.delivery_order_1 = delivery_order_1;
    }

    public int getDelivery_order_2() {
        return delivery_order_2;
    }

    public void setDelivery_order_2(int delivery_order_2) {
        this.delivery_order_2 = delivery_order_2;
    }

    public int getDelivery_order_3() {
        return delivery_order_3;
    }

    public void setDelivery_order_3(int delivery_order_3) {
        this.delivery_order_3 = delivery_order_3;
    }

    public String getDelivery_comment_1() {
        return delivery_comment_1;
    }

    public void setDelivery_comment_1(String delivery_comment_1) {
        this.delivery_comment_1 = delivery_comment_1;
    }

    public String getDelivery_comment_2() {
        return delivery_comment_2;
    }

    public void setDelivery_comment_2(String delivery_comment_2) {
        this.delivery_comment_2 = delivery_comment_2;
    }

    public String getDelivery_comment_3() {
        return delivery_comment_3;
    }

    public void setDelivery_comment_3(String delivery_comment_3) {
        this.delivery_comment_3 = delivery_comment_3;
    }

    /**
     * Returns the tracking number as passed in or last set, which may be null.
     */
    public String getTracking_number() {
        return tracking_number;
    }

    public void setTracking_number(String tracking_number) {
        this.tracking_number = tracking_number;
    }

}
