/*
 * Callbacks the presenter makes on the bill screen; isActive asks whether the screen can still
 * take them.
 */
package com.obbedex.services.external.hex;

import java.util.List;

/**
 * View side of the bill list, driven by BillPresenter. type 0 is the SDK-coin tab, 1 the order tab.
 */
public interface BillView {

    void showEmpty(int type);

    void showItems(List<BillItem> items, int type);

    void showLoadError();

    void showLoadMoreEnd();

    boolean isActive();
}
