package com.dalrira.magazine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * <b>Module : </b>对数据表的列名进行自定义注解
 * </p>
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface Column {

    /** 对应的数据表中的列名  **/
    String value();

}
