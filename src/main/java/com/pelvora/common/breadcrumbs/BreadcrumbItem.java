package com.pelvora.common.breadcrumbs;

import java.util.List;

/**
 * One place in a breadcrumb trail: the names that may be chosen there, the first one selected.
 */
public class BreadcrumbItem {

    private final List<String> items;
    private int selectedIndex;

    public BreadcrumbItem(List<String> items) {
        this.items = items;
    }

    public String getSelectedItem() {
        return items.get(selectedIndex);
    }
}
