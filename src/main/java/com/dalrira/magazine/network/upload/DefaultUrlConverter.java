/*
 * Converts behaviour data to an upload URL by returning its stored URL unchanged.
 */
package com.dalrira.magazine.network.upload;

class DefaultUrlConverter extends UrlConverter {

    DefaultUrlConverter(BehaviourData behaviourData) {
        super(behaviourData);
    }

    @Override
    public String convert() {
        return mBehaviourData.getUrl();
    }

}
