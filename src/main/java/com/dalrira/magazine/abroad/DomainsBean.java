/*
 * Gson model of a domain lookup response: a success flag, an error code and a list of domain
 * entries. The JSON key "domains" fills the field named domain. Each nested entry holds an id,
 * service name, domain, data center and store. Both classes override toString for logging, and the
 * outer one prints the list through the entries' own toString.
 */
package com.dalrira.magazine.abroad;

import com.google.gson.annotations.SerializedName;
import com.dalrira.common.proguard.NoNeedProguard;

import java.util.List;

public class DomainsBean implements NoNeedProguard{
    /**
     * Boxed Boolean, so it stays null when the key is absent from the JSON.
     */
    @SerializedName("succ")
    public Boolean succ;
    @SerializedName("errorCode")
    public int errorCode;
    @SerializedName("domains")
    public List<DomainBean> domain;



    @Override
    public String toString() {
        return "DomainsBean{" +
                "succ=" + succ +
                ", errorCode=" + errorCode +
                ", domains='" + domain + '}';
    }

    /**
     * One entry of the "domains" array. Every field is public and filled directly by Gson.
     */
    public static class DomainBean implements NoNeedProguard{
        @SerializedName("id")
        public int id;
        @SerializedName("serviceName")
        public String serviceName;
        @SerializedName("domain")
        public String domain;
        @SerializedName("dataCenter")
        public String dataCenter;
        @SerializedName("store")
        public String store;

        @Override
        public String toString() {
            return "DomainBean{" +
                    "id='" + id + '\'' +
                    ", serviceName='" + serviceName + '\'' +
                    ", domain=" + domain +
                    "', dataCenter='" + dataCenter + '\'' +
                    ", store='" + store + '\'' +
                    '}';
        }
    }
}
