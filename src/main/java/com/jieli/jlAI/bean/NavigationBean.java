/*
 * Navigation request pairing an operation code with a target location string. Both are fixed by
 * the constructor and only read afterwards.
 */
package com.jieli.jlAI.bean;

/**
 * 导航请求：op 1 为导航到 targetLocation
 */
public class NavigationBean {
    private int op;
    private String targetLocation;

    public NavigationBean(int op, String targetLocation) {
        this.op = op;
        this.targetLocation = targetLocation;
    }

    public int getOp() {
        return op;
    }

    public String getTargetLocation() {
        return targetLocation;
    }

    @Override
    public String toString() {
        return "NavigationBean{op=" + op + ", targetLocation='" + targetLocation + "'}";
    }
}
