/*
 * Contract for reading and storing category lists, keyed by a type string.
 */
package com.dalrira.magazine.category;

import java.util.List;

public interface ICache {
    List<Category> getFromCache(String cateType);

    void putToCache(String cateType, List<Category> preCache);
}
