/*
 * Holds one catalogue product exactly as the constructor receives it, almost all as text, with no
 * parsing or checks. The getters expose the id, the sub-product count, the display texts, price,
 * commission, image and stock state.
 */
package one.sarlvalleycom.worketplace.Listitem;

/**
 * Plain holder for one product of the catalogue.
 */
public class ListItemProduct {

    private int product_id;
    private int family_id;
    /**
     * An int here, while the cart and order rows keep marker_id as text.
     */
    private int marker_id;
    /**
     * The number of sub-products, with their identifiers kept separately as one text in
     * sub_product_id.
     */
    private int nbr_sub_product;
    private String sub_product_id;
    private String name;
    private String reference;
    private String marker;
    private String family;
    private String detail;
    /**
     * Three extra detail texts, stored next to the main detail.
     */
    private String detail_1;
    private String detail_2;
    private String detail_3;
    /**
     * Price and commission stay as received text; any caller doing arithmetic on them must parse
     * them itself.
     */
    private String price;
    private String commission;
    /**
     * Two delivery texts, stored as received and never interpreted here.
     */
    private String delivery_1;
    private String delivery_2;
    private String fb_link;
    private String image;
    private String state_stock;
    private String updated_at;
    private String created_at;

    /**
     * The 22 positional arguments are mostly Strings in a row, so a swap between neighbours
     * compiles and silently stores the wrong value.
     */
    public ListItemProduct(int product_id, int family_id, int marker_id, int nbr_sub_product, String sub_product_id, String name, String reference, String marker, String family, String detail, String detail_1, String detail_2, String detail_3, String price, String commission, String delivery_1, String delivery_2, String fb_link, String image, String state_stock, String updated_at, String created_at) {
        this.product_id = product_id;
        this.family_id = family_id;
        this.marker_id = marker_id;
        this.nbr_sub_product = nbr_sub_product;
        this.sub_product_id = sub_product_id;
        this.name = name;
        this.reference = reference;
        this.marker = marker;
        this.family = family;
        this.detail = detail;
        this.detail_1 = detail_1;
        this.detail_2 = detail_2;
        this.detail_3 = detail_3;
        this.price = price;
        this.commission = commission;
        this.delivery_1 = delivery_1;
        this.delivery_2 = delivery_2;
        this.fb_link = fb_link;
        this.image = image;
        this.state_stock = state_stock;
        this.updated_at = updated_at;
        this.created_at = created_at;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getNbr_sub_product() {
        return nbr_sub_product;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    public String getMarker() {
        return marker;
    }

    public String getPrice() {
        return price;
    }

    public String getCommission() {
        return commission;
    }

    public String getImage() {
        return image;
    }

    public String getState_stock() {
        return state_stock;
    }
}
