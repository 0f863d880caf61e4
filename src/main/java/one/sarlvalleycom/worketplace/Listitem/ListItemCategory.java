/*
 * Holds one category's id and label as received, with a getter for each and no checks.
 */
package one.sarlvalleycom.worketplace.Listitem;

/**
 * Plain holder for one product category (family).
 */
public class ListItemCategory {

    private int family_id;
    private String family;

    public ListItemCategory(int family_id, String family) {
        this.family_id = family_id;
        this.family = family;
    }

    public int getFamily_id() {
        return family_id;
    }

    public String getFamily() {
        return family;
    }
}
