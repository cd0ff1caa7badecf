package com.dalrira.common.proguard;

/**
 * if you have a class or interface ignore proguard,
 * you can use this interface extends ;
 */
public interface NoNeedProguard {

}
