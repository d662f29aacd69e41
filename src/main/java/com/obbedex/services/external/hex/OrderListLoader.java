/*
 * Loads coin records and order records in pages of 10 and presents them to a BillView, with tab
 * position 0 for coins and 1 for orders. load fires both first-page requests at once. Each success
 * stores its list and calls dispatchResult, which shows anything only after both lists have
 * arrived. show switches tabs using the cached lists, and loadMore appends the next page when the
 * current count is a multiple of 10. Every network callback first checks callback.isActive, so
 * results arriving after the view is gone are dropped.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class OrderListLoader implements BillPresenter {
    private BillView callback;
    /**
     * These flags record which first-page request has succeeded; an error resets its flag, so
     * dispatchResult stays silent after showLoadError.
     */
    private boolean coinLoaded = false;
    private boolean orderLoaded = false;
    /**
     * coinItems is an ArrayList because loadMore appends to it in place. Both lists stay null
     * until their first page succeeds, and show treats null like empty.
     */
    private ArrayList<BillItem> coinItems;
    private List<BillItem> orderItems;
    private Activity activity;

    public OrderListLoader(Activity activity, BillView callback) {
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * Maps raw order records to BillItem with type 1, copying price, time, pay method, name and
     * status. A null list would throw, so callers check response.items first.
     */
    private List<BillItem> toOrderItems(List<OrderRecordList.Item> items) {
        List<BillItem> results = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            BillItem item = new BillItem();
            OrderRecordList.Item rawItem = items.get(i);
            item.type = 1;
            item.orderPrice = rawItem.orderPrice;
            item.occurredTime = rawItem.occurredTime;
            item.payMethod = rawItem.pay_method;
            item.productName = rawItem.productName;
            item.status = rawItem.status;

            results.add(item);
        }

        return results;
    }

    /**
     * Same mapping for coin records, but with type 0 and with coin and orderType copied instead of
     * price.
     */
    private ArrayList<BillItem> toCoinItems(List<CoinRecordList.Item> items) {
        ArrayList<BillItem> results = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            BillItem item = new BillItem();
            CoinRecordList.Item rawItem = items.get(i);
            item.type = 0;
            item.coin = rawItem.coin;
            item.occurredTime = rawItem.occurredTime;
            item.orderType = rawItem.orderType;
            item.payMethod = rawItem.pay_method;
            item.productName = rawItem.productName;
            item.status = rawItem.status;

            results.add(item);
        }

        return results;
    }

    // A full page of 10 means more records may follow
    private boolean isPageBoundary(int num) {
        // For example, 20 is a boundary and 23 is not; 0 also passes, so callers exclude empty
        // lists separately.
        return num % 10 == 0;
    }

    /**
     * Returns silently until both flags are true and both lists exist, so whichever success
     * arrives second triggers the display. initialState names the preferred tab; if that tab is
     * empty the other tab is shown, and showEmpty with the preferred position is called only when
     * both are empty. Values other than 0 or 1 show nothing.
     */
    private void dispatchResult(int initialState) {
        if (orderLoaded && coinLoaded && coinItems != null && orderItems != null) {
            if (initialState == 0) {
                if (coinItems.size() > 0) {
                    callback.showItems(coinItems, 0);
                } else if (orderItems.size() > 0) {
                    callback.showItems(orderItems, 1);
                } else {
                    callback.showEmpty(0);
                }
            } else if (initialState == 1) {
                if (orderItems.size() > 0) {
                    callback.showItems(orderItems, 1);
                } else if (coinItems.size() > 0) {
                    callback.showItems(coinItems, 0);
                } else {
                    callback.showEmpty(1);
                }
            }

        }
    }

    /**
     * Both requests use offset 0 and count 10 and may finish in either order; both pass 0 to
     * dispatchResult, so the coin tab is preferred on first display.
     */
    @Override
    public void load() {
        ApiClient.getInstance().getCoinRecords(0, 10, new ApiCallback<CoinRecordList>(activity) {
            @Override
            public void onSuccess(CoinRecordList response) {
                if (OrderListLoader.this.callback.isActive()) {
                    OrderListLoader.this.coinLoaded = true;
                    if (response != null && response.items != null) {
                        OrderListLoader.this.coinItems = OrderListLoader.this.toCoinItems(response.items);
                    } else {
                        OrderListLoader.this.coinItems = new ArrayList<>();
                    }

                    OrderListLoader.this.dispatchResult(0);
                }
            }

            @Override
            public void onError(int statusCode, String errMsg) {
                // A first-page error calls showLoadError at once, without waiting for the other
                // request.
                if (OrderListLoader.this.callback.isActive()) {
                    OrderListLoader.this.coinLoaded = false;
                    OrderListLoader.this.callback.showLoadError();
                }
            }
        });
        ApiClient.getInstance().getOrderRecords(0, 10, new ApiCallback<OrderRecordList>(activity) {
            @Override
            public void onSuccess(OrderRecordList response) {
                if (OrderListLoader.this.callback.isActive()) {
                    OrderListLoader.this.orderLoaded = true;
                    if (response != null && response.items != null) {
                        OrderListLoader.this.orderItems = OrderListLoader.this.toOrderItems(response.items);
                    } else {
                        OrderListLoader.this.orderItems = new ArrayList<>();
                    }

                    OrderListLoader.this.dispatchResult(0);
                }
            }

            @Override
            public void onError(int statusCode, String errMsg) {
                if (OrderListLoader.this.callback.isActive()) {
                    OrderListLoader.this.orderLoaded = false;
                    OrderListLoader.this.callback.showLoadError();
                }
            }
        });
    }

    /**
     * Redisplays a tab from the cached list without any network call; positions other than 0 or 1
     * are ignored.
     */
    @Override
    public void show(int position) {
        if (position == 0) {
            if (this.coinItems != null && this.coinItems.size() > 0) {
                this.callback.showItems(this.coinItems, 0);
            } else {
                this.callback.showEmpty(0);
            }
        } else if (position == 1) {
            if (this.orderItems != null && this.orderItems.size() > 0) {
                this.callback.showItems(this.orderItems, 1);
            } else {
                this.callback.showEmpty(1);
            }
        }

    }

    /**
     * The current list size is used as the next offset, e.g. 20 cached coin records request offset
     * 20, count 10. A list that is null, empty or not a multiple of 10 means the last page was
     * short, so showLoadMoreEnd is called immediately. A non-empty page is appended and the whole
     * list shown again; an empty page or an error ends loading.
     */
    @Override
    public void loadMore(int position) {
        if (position == 0) {
            if (this.coinItems != null && this.coinItems.size() != 0 && this.isPageBoundary(this.coinItems.size())) {
                ApiClient.getInstance().getCoinRecords(this.coinItems.size(), 10, new ApiCallback<CoinRecordList>(activity) {
                    @Override
                    public void onSuccess(CoinRecordList response) {
                        if (OrderListLoader.this.callback.isActive()) {
                            if (response != null && response.items != null) {
                                List<BillItem> results = OrderListLoader.this.toCoinItems(response.items);
                                if (results.size() > 0) {
                                    // Appends in place, then passes the whole accumulated list,
                                    // not just the new page, to showItems.
                                    OrderListLoader.this.coinItems.addAll(results);
                                    OrderListLoader.this.callback.showItems(OrderListLoader.this.coinItems, 0);
                                    return;
                                }
                            }

                            OrderListLoader.this.callback.showLoadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errMsg) {
                        if (OrderListLoader.this.callback.isActive()) {
                            OrderListLoader.this.callback.showLoadMoreEnd();
                        }
                    }
                });
            } else {
                this.callback.showLoadMoreEnd();
            }
        } else if (position == 1) {
            // Same paging rules for the order tab, using orderItems and position 1.
            if (this.orderItems != null && this.orderItems.size() != 0 && this.isPageBoundary(this.orderItems.size())) {
                ApiClient.getInstance().getOrderRecords(this.orderItems.size(), 10, new ApiCallback<OrderRecordList>(activity) {
                    @Override
                    public void onSuccess(OrderRecordList response) {
                        if (OrderListLoader.this.callback.isActive()) {
                            if (response != null && response.items != null) {
                                List<BillItem> results = OrderListLoader.this.toOrderItems(response.items);
                                if (results.size() > 0) {
                                    OrderListLoader.this.orderItems.addAll(results);
                                    OrderListLoader.this.callback.showItems(OrderListLoader.this.orderItems, 1);
                                    return;
                                }
                            }

                            OrderListLoader.this.callback.showLoadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errMsg) {
                        if (OrderListLoader.this.callback.isActive()) {
                            OrderListLoader.this.callback.showLoadMoreEnd();
                        }
                    }
                });
            } else {
                this.callback.showLoadMoreEnd();
            }
        }

    }
}
