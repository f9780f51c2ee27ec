// Stand-in for myTarget's Action: an action carrying its name.
package com.my.target;

public class Action {
    private final String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
