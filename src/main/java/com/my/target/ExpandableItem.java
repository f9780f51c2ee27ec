/*
 * Item whose count is one while an expand callback is set and zero otherwise; instances come only
 * from create().
 */
package com.my.target;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ExpandableItem extends Item {
    @Nullable private ExpandCallback callback;

    private ExpandableItem() {
    }

    @NonNull
    public static ExpandableItem create() {
        return new ExpandableItem();
    }

    @Override
    public int getCount() {
        // Passing null to setCallback returns the count to zero.
        return callback == null? 0 : 1;
    }

    public void setCallback(@Nullable ExpandCallback callback) {
        this.callback = callback;
    }

    @Nullable
    public ExpandCallback getCallback() {
        return callback;
    }
}
