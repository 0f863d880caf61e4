/*
 * Holds the fields of one past order's cart row exactly as the constructor receives them, with no
 * parsing or checks. The identifiers, name, reference, image, quantity, line total and
 * sub-commission can be read back through getters.
 */
package one.sarlvalleycom.worketplace.Classes;

/**
 * Plain holder for one product line of an order (a cart row of a past command).
 */
public class ListItemListCommand {

    /**
     * Identifier of the cart row itself; command_id links the row to its order.
     */
    private int cart_id;
    private int command_id;
    private int client_id;
    private int product_id;
    private int family_id;
    /**
     * Held as text, unlike the other identifiers, which are ints.
     */
    private String marker_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    /**
     * The unit price is kept as the received text and is never parsed here; the computed total is
     * price_total.
     */
    private String price;
    private String image;
    private String state_stock;
    private int quantity;
    /**
     * A boxed Double, so it may be null. The getter returns it unchanged, and unboxing a null into
     * a double throws a NullPointerException.
     */
    private Double price_total;
    private String updated_at;
    private String created_at;
    /**
     * A primitive double, so it is 0.0 rather than null when the source gave nothing.
     */
    private double sub_commission;

    /**
     * The 19 arguments are positional and many share a type (for example the five ints), so
     * swapping two of them compiles without error and silently mixes up fields.
     */
    public ListItemListCommand(int cart_id, int command_id, int client_id, int product_id, int family_id, String marker_id, String name, String reference, String marker, String family, String detail, String price, String image, String state_stock, int quantity, Double price_total, String updated_at, String created_at, double sub_commission) {
        this.cart_id = cart_id;
        this.command_id = command_id;
        this.client_id = client_id;
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.price = price;
        this.image = image;
        this.state_stock = state_stock;
        this.quantity = quantity;
        this.price_total = price_total;
        this.updated_at = updated_at;
        this.created_at = created_at;
        this.sub_commission = sub_commission;
    }

    public int getCommand_id() {
        return command_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getImage() {
        return image;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Callers doing arithmetic on this value must deal with null first.
     */
    public Double getPrice_total() {
        return price_total;
    }

    public double getSub_commission() {
        return sub_commission;
    }
}
