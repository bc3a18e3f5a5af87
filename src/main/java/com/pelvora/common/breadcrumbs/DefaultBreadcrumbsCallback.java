package com.pelvora.common.breadcrumbs;

/**
 * What a BreadcrumbsView tells when the user goes back to an earlier place (the places after it
 * are dropped) or picks another name at a place.
 */
public abstract class DefaultBreadcrumbsCallback {

    public abstract void onNavigateBack(BreadcrumbItem item, int position);

    public abstract void onNavigateNewLocation(BreadcrumbItem item, int position);
}
