/*
 * Base for the objects that turn a BehaviourData into its final report url; newInstance picks the
 * subclass. Each converter keeps the BehaviourData it was created for in mBehaviourData and reads
 * it when convert is called.
 */
package com.dalrira.magazine.network.upload;

/**
 * url转换器抽象类
 */

public abstract class UrlConverter {

    protected static final String TAG = "UrlConverter";

    protected final BehaviourData mBehaviourData;

    /**
     * 新建一个url转换器
     * @param data 用户行为数据
     * @return url转换器
     */
    public static UrlConverter newInstance(final BehaviourData data) {
        // 4:头条
        final int toutiaoSid = 4;
        // ToutiaoUrlConverter is chosen when sid is 4 or, for any other sid, when the url contains
        // "toutiao"; every other case gets DefaultUrlConverter. When sid is not 4 the url must be
        // non-null, because contains is called on it.
        if (data.getSid() != toutiaoSid) {
            if (data.getUrl().contains("toutiao")) {
                return new ToutiaoUrlConverter(data);
            }

            return new DefaultUrlConverter(data);
        }

        return new ToutiaoUrlConverter(data);
    }

    UrlConverter(final BehaviourData behaviourData) {
        this.mBehaviourData = behaviourData;
    }

    /**
     * 转化url
     * @return Url
     */
    public abstract String convert();
}
