package com.dalrira.magazine.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 * <b>Module : </b>对数据表的id主键自定义注解，id是否自增的设置
 * </p>
 **/
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ID {

    /** id主键是否自增 **/
    boolean autoincrement();
}
