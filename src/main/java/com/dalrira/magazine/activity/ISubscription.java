/*
 * Declares how subscription beans are loaded: start a load, read the stored beans, and fill in
 * defaults when the list is empty.
 */
package com.dalrira.magazine.activity;

import com.dalrira.magazine.been.SSPbean;

import java.util.List;

public interface ISubscription {

    void loadData();

    List<SSPbean> queryDb();

    List<SSPbean> addDefaultIfNecessary(List<SSPbean> list);

}
