/*
 * Resolves to the default template only for an invalid request: null, a non-positive size, or an
 * empty pending list.
 */
package com.dalrira.magazine.ad.picker;

public class NoSupport extends DefaultSupport {

    @Override
    protected Response resolve(Request request) {
        boolean validate = request != null && request.getReqWidth() > 0 && request.getReqHeight() > 0
                && request.getPending() != null && request.getPending().size() != 0;
        return validate ? new Response() : super.resolve(request);
    }
}
