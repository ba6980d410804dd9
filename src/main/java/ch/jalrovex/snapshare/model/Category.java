/*
 * Lombok data class for a category that can be parsed from a pipe-separated string.
 */
package ch.jalrovex.snapshare.model;

import lombok.Data;

@Data
public class Category {
    private Integer categoryNum;
    private String categoryName;
    private CategoryGroup categoryGroup;

    public Category() {
    }

    /**
     * Parses "NUM|NAME": "3|Invoices" gives number 3 and name "Invoices"; categoryGroup stays
     * null.
     */
    public Category(String catStr) {
        String[] strings = catStr.split("\\|");
        this.categoryNum = Integer.parseInt(strings[0]);
        this.categoryName = strings[1];
    }

}
