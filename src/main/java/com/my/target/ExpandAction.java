/*
 * Action subtype whose constructors both pass the fixed name "onExpand" to the base.
 */
package com.my.target;

public class ExpandAction extends Action {

    public ExpandAction() {
        super("onExpand");
    }

    public ExpandAction(int i, int i2) {
        super("onExpand");
    }
}
