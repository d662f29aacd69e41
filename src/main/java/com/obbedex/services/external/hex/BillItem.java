/*
 * Plain row model for BillListAdapter, which shows coin on type 0 rows, orderPrice on type 1 rows,
 * and occurredTime as seconds.
 */
package com.obbedex.services.external.hex;

/**
 * One bill row: type 0 is an SDK-coin record, type 1 an order record.
 */
public class BillItem {
    public int type;
    public int coin;
    public int orderPrice;
    public long occurredTime;
    public int orderType;
    public String payMethod;
    public String productName;
    public int status;

    public BillItem() {
    }
}
