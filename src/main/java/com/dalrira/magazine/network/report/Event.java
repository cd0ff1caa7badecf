/*
 * Holds one report event: an id, an optional label, an optional count and an optional attribute
 * map, built through the nested Builder. build() runs the id through
 * AdvertReportUtil.amendReportEvent, so an event in activity mode gets "_ac" appended before it
 * reaches EventReporter. EventReporter uses the has* checks to choose which ReportUtils overload
 * to call, with -1 marking an unset count.
 */
package com.dalrira.magazine.network.report;

import android.text.TextUtils;

import java.util.HashMap;

public class Event {

    public final String id;
    public final String label;
    public final int acc;
    public final HashMap<String, String> attrs;
    public final boolean activityMode;

    /**
     * Sentinel for no count; 0 and every other value count as set, so a real count of -1 cannot be
     * sent.
     */
    private static final int UNINITIALIZED_ACC = -1;

    public Event(String id, String label, int acc,HashMap<String,String> attrs , boolean activityMode){
        this.id = id;
        this.label = label;
        this.acc = acc;
        // The map is stored by reference, not copied, so later additions through the same Builder
        // also show up in this event.
        this.attrs = attrs;
        this.activityMode = activityMode;
    }

    public boolean hasLabel(){

        // Null and empty labels are both treated as absent.
        return !TextUtils.isEmpty(label);
    }

    public boolean hasAcc(){

        return acc != UNINITIALIZED_ACC;
    }

    public boolean hasAttrs(){
        return attrs != null && !attrs.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Event{");
        sb.append(id);
        if (hasAttrs()) {
            sb.append(" attrs("); sb.append(attrs); sb.append(')');
        }
        if (hasLabel()) {
            sb.append(" label("); sb.append(label); sb.append(')');
        }
        if (hasAcc()) {
            sb.append(" acc("); sb.append(acc); sb.append(')');
        }
        sb.append('}');
        return sb.toString();
    }

    public static final class Builder {

        private String id;
        private String label;
        /**
         * Starts at the sentinel, so an event built without setAcc reports no count.
         */
        private int acc = UNINITIALIZED_ACC;
        private HashMap<String,String> attrs;
        private boolean activityMode;

        public Builder(String id){
            this.id = id;
        }

        public Builder setLabel(String label){
            this.label = label;
            return this;
        }

        public Builder setAcc(int acc){
            this.acc = acc;
            return this;
        }

        public Builder addAttrs(String key, String value){
            // The map is created only on the first attribute, so an event with no attributes keeps
            // attrs null; a repeated key overwrites the earlier value.
            if(attrs == null){
                attrs = new HashMap<>();
            }
            attrs.put(key,value);
            return this;
        }

        public Builder setActivityMode(boolean mode){
            this.activityMode = mode;
            return this;
        }

        public Event build(){
            // The stored id is already amended, e.g. "news_post" with activity mode true becomes
            // "news_post_ac".
            return new Event(AdvertReportUtil.amendReportEvent(id,activityMode), label, acc, attrs, activityMode);
        }
    }

}
