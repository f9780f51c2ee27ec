// Stand-in for myTarget's ExpandCallback: told when an item expands.
package com.my.target;

public interface ExpandCallback {
    void onExpand(Action action);
}
