/*
 * Chooses how a behaviour record's report URL is built: newInstance picks a subclass from the
 * record's sid and URL, and convert() returns the URL to send. Subclasses read the record through
 * the shared mBehaviourData field, and the package-private constructor keeps subclasses inside
 * this package.
 */
package com.dalrira.magazine.keyguard.upload;

public abstract class UrlConverter {

    protected static final String TAG = "UrlConverter";

    protected final BehaviourData mBehaviourData;

    /**
     * sid 4 always selects ToutiaoUrlConverter; any other sid selects it only when the URL
     * contains the checked substring, and otherwise uses DefaultUrlConverter.
     */
    public static UrlConverter newInstance(BehaviourData data){
        UrlConverter converter;
        switch (data.getSid()) {
            case 4:
                converter = new ToutiaoUrlConverter(data);
                break;
            default:
                if(data.getUrl().contains("toutiao")){
                    converter = new ToutiaoUrlConverter(data);
                } else {
                    converter = new DefaultUrlConverter(data);
                }
                break;
        }
        return converter;
    }

    UrlConverter(BehaviourData behaviourData){
        this.mBehaviourData = behaviourData;
    }

    /**
     * convert url.
     *
     * @return url
     */
    public abstract String convert();

}
