/*
 * Builds the category tree and the lookup maps once, in the constructor, from three Android
 * resource arrays. Each group and category entry is a string of the form id|name|name…, stored in
 * a map keyed by the parsed id, with the remaining parts as its names. The categories array is
 * flat, and the per-group counts cut it into consecutive slices, one slice per group.
 * getCategoryNumberByName scans every name of every category. getCategoryNameByCategoryNumber
 * returns the first name stored for a number.
 */
package ch.jalrovex.snapshare.ui.adapter.utility;

import android.content.Context;

import ch.jalrovex.snapshare.R;
import ch.jalrovex.snapshare.model.Category;
import ch.jalrovex.snapshare.model.CategoryGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadCategoriesUtils {
    private static final int INDEX_OF_LANGUAGE = 0;
    private HashMap<Integer, String[]> categoryGroupNames = new HashMap<>();
    private List<CategoryGroup> categoryGroups = new ArrayList<>();
    private HashMap<Integer, String[]> categoryNames = new HashMap<>();
    private Context context;

    public LoadCategoriesUtils(Context context) {
        this.context = context;
        loadCategories();
    }

    public List<CategoryGroup> getCategoryGroups() {
        return this.categoryGroups;
    }

    public String getCategoryNameByCategoryNumber(Integer categoryNumber) {
        // For a number absent from the map, get returns null, so the indexing throws
        // NullPointerException.
        return categoryNumber != null ? this.categoryNames.get(categoryNumber)[0] : null;
    }

    public HashMap<Integer, String[]> getCategoryNames() {
        return this.categoryNames;
    }

    public Integer getCategoryNumberByName(String categoryName) {
        // Returns the first key with an exact name match; if a name is duplicated, which key wins
        // depends on HashMap iteration order.
        for (Map.Entry<Integer, String[]> pair : this.categoryNames.entrySet()) {
            String[] value = pair.getValue();
            for (String str : value) {
                if (str.equals(categoryName)) {
                    return pair.getKey();
                }
            }
        }
        return null;
    }

    void loadCategories() {
        String[] categoryGroupsLocalized = this.context.getResources().getStringArray(R.array.category_groups);
        int[] categoryGroupLengths = this.context.getResources().getIntArray(R.array.number_of_categories_per_group);
        String[] categoriesLocalized = this.context.getResources().getStringArray(R.array.categories);
        int end = 0;
        int begin = 0;
        // begin and end bound this group's slice of categoriesLocalized. With counts {3, 2}, group
        // 0 takes indices 0–2, and group 1 takes 3–4, because begin advances by the previous
        // group's count.
        for (int categoryGroup = 0; categoryGroup < categoryGroupLengths.length; categoryGroup++) {
            if (categoryGroup == 0) {
                end = categoryGroupLengths[categoryGroup];
            } else {
                end += categoryGroupLengths[categoryGroup];
                begin += categoryGroupLengths[categoryGroup - 1];
            }
            // split takes a regular expression, so the pipe is escaped. Integer.parseInt throws
            // NumberFormatException if the first part is not a number.
            String[] split = categoryGroupsLocalized[categoryGroup].split("\\|");
            this.categoryGroupNames.put(Integer.parseInt(split[0]), Arrays.copyOfRange(split, 1, split.length));
            // The CategoryGroup and each Category are given the whole unsplit string, not the
            // parsed parts.
            CategoryGroup cg = new CategoryGroup(categoryGroupsLocalized[categoryGroup]);
            for (int i = begin; i < end; i++) {
                split = categoriesLocalized[i].split("\\|");
                this.categoryNames.put(Integer.parseInt(split[0]), Arrays.copyOfRange(split, 1, split.length));
                Category category = new Category(categoriesLocalized[i]);
                category.setCategoryGroup(cg);
                cg.addCategory(category);
            }
            this.categoryGroups.add(cg);
        }
    }
}
