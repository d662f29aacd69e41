/*
 * Queries a content provider for the OAID and reports the value column of the first row. A missing
 * cursor, an empty result and a missing column each become a distinct failure.
 */
package com.wellevia.framework.base.ad.oaidmanufecture.impl;

import android.database.Cursor;
import android.net.Uri;

import com.wellevia.framework.base.ad.OaidProviderBase;

public class MeizuImpl extends OaidProviderBase {

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    protected void fetchOaid() throws Exception {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The key oaid is sent as a selection argument with no selection string; the provider
        // decides how to use it.
        Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null);
        if (cursor == null) {
            fail("Meizu cursor is null");
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                fail("Meizu cursor is empty");
                return;
            }
            int column = cursor.getColumnIndex("value");
            if (column < 0) {
                fail("Meizu cursor has no value column");
                return;
            }
            String oaid = cursor.getString(column);
            succeed(oaid);
        } finally {
            // Closing in finally also covers the early returns above.
            cursor.close();
        }
    }
}
