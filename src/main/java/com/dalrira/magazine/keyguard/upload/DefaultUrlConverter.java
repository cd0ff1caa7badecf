/*
 * Converter that reports the record's stored URL unchanged, with no added parameters.
 */
package com.dalrira.magazine.keyguard.upload;

class DefaultUrlConverter extends UrlConverter {

    DefaultUrlConverter(BehaviourData behaviourData) {
        super(behaviourData);
    }

    @Override
    public String convert() {
        return mBehaviourData.getUrl();
    }

}
