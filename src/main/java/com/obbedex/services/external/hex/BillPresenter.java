/*
 * Requests a bill view sends its presenter: the first load, a tab switch by type, and the next
 * page.
 */
package com.obbedex.services.external.hex;

/**
 * Presenter side of the bill list (OrderListLoader).
 */
public interface BillPresenter {

    void load();

    void show(int type);

    void loadMore(int type);
}
