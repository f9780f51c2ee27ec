// Stand-in for myTarget's Item: an entry that reports how many entries it counts as.
package com.my.target;

public abstract class Item {
    public abstract int getCount();
}
