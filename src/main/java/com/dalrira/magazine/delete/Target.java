package com.dalrira.magazine.delete;

/**
 * Built by HandlerResponse.findTarget; extra holds the channel list for a single-model target,
 * otherwise null.
 */
public class Target extends PushBean {
    public Object extra;

    @Override
    public String toString() {
        return "Target{" +
                "extra=" + extra +
                ", type='" + type + '\'' +
                ", action='" + action + '\'' +
                ", value=" + value +
                '}';
    }
}
