package com.dalrira.magazine.keyguard.advert;

/**
 * 公有常量配置类
 */
public class Contants {
    public static final String APP_ID                   = "14";
    public static final String AD_ID                    = "407";
    /**
     * INIT_ADVERT_UI goes to the UI handler. LOAD_CACHE and UPDATE_CACHE go to DispatcherHandler.
     */
    public static final int INIT_ADVERT_UI              = 0x222;
    public static final int LOAD_CACHE                  = 0x111;
    public static final int UPDATE_CACHE                = 0x112;

    private Contants(){
        
    }
}
