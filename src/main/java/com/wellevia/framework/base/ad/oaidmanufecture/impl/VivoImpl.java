/*
 * Queries a content provider at a fixed OAID path and reports the value column of the first row. A
 * null cursor, an empty result and a missing column are each reported as their own failure.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.database.Cursor;
import android.net.Uri;

import com.wellevia.framework.base.ad.OaidProviderBase;

public class VivoImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Vivo";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        // No projection, selection or arguments are sent; the URI path alone selects the
        // identifier.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            fail("vivo cursor is null");
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                fail("vivo cursor is empty");
                return;
            }
            int column = cursor.getColumnIndex("value");
            if (column < 0) {
                fail("vivo cursor has no value column");
                return;
            }
            String oaid = cursor.getString(column);
            succeed(oaid);
        } finally {
            // Runs on every path once the cursor exists, including the early returns.
            cursor.close();
        }
    }
}
