package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.CategoryInfo;

import java.util.List;

/**
 * The module catalogue: its categories, each with its modules.
 */
public class GetWidgets {
    private List<CategoryInfo> categories;

    public List<CategoryInfo> getCategories() {
        return categories;
    }
}
