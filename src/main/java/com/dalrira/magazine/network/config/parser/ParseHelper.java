/*
 * Hands out a shared parser chosen by a config code. The code "config_reaper" selects the
 * ad-position parser, and every other code selects the ad parser. Both parsers are created once
 * with the singleton and reused on every call.
 */
package com.dalrira.magazine.network.config.parser;

import com.dalrira.magazine.network.config.ad.AdConfigHelper;
import com.dalrira.magazine.network.config.ad.AdPosConfigHelper;

/*<p>Class: ParseHelper</p>
 * <p>Project: magazine</p>
 * <p>Description: 解析帮助类，便于扩展功能点。</p>
 */
public class ParseHelper {

    private static volatile ParseHelper sInstance = new ParseHelper();

    private IConfigParser sAdPosConfigParser   = new AdPosConfigHelper();
    private IConfigParser sAdConfigParser      = new AdConfigHelper();

    private IConfigParser mParser;

    private ParseHelper() {

    }

    public static ParseHelper getInstance() {
        if (sInstance == null) {
            synchronized (ParseHelper.class) {
                if (sInstance == null) {
                    sInstance = new ParseHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null code throws NullPointerException from the string switch. The choice is also stored in
     * mParser, so the last lookup stays on the shared instance.
     */
    public IConfigParser getParser(String code) {
        switch (code) {
            case "config_reaper":
                mParser = sAdPosConfigParser;
                break;
            default:
                mParser = sAdConfigParser;
                break;
        }

        return mParser;
    }

}
