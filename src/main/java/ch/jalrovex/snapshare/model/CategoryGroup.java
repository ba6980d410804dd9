/*
 * Lombok data class for a category group that starts unselected and owns a mutable category list,
 * initially empty.
 */
package ch.jalrovex.snapshare.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class CategoryGroup {
    private int categoryGroupNum;
    private String categoryGroupName;
    private boolean selected = false;
    private List<Category> categories = new ArrayList<>();

    public CategoryGroup() {
    }

    public void addCategory(Category category) {
        this.categories.add(category);
    }

    /**
     * Parses "NUM|NAME" like Category: "2|Finance" gives number 2 and name "Finance"; without a
     * pipe, reading strings[1] throws ArrayIndexOutOfBoundsException.
     */
    public CategoryGroup(String catStr) {
        String[] strings = catStr.split("\\|");
        this.categoryGroupNum = Integer.parseInt(strings[0]);
        this.categoryGroupName = strings[1];
    }
}
