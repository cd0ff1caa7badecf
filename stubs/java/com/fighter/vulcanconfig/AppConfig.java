/*
 * Stand-in for one entry of the ad-config SDK's app list (com.fighter.vulcanconfig.AppConfig),
 * which no registry serves.
 */
package com.fighter.vulcanconfig;

public class AppConfig {
    public String packageName;
    public int color;
}
