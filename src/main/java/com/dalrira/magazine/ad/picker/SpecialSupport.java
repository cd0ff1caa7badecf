/*
 * Matches only a pending size whose string equals the request written as "WIDTHxHEIGHT", ignoring
 * case, such as 720x480. The first such entry's templates are used.
 */
package com.dalrira.magazine.ad.picker;

import android.text.TextUtils;

import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.been.AdTemplateEntry;

import java.util.ArrayList;
import java.util.List;

public class SpecialSupport extends Support {

    @Override
    protected Response resolve(Request request) {
        Response response = new Response(false, new ArrayList<AdTemplateEntry>(1));
        int reqWidth = request.getReqWidth();
        int reqHeight = request.getReqHeight();
        List<AdSizeEntry> pending = request.getPending();

        String sizeTemp = String.format("%sx%s", reqWidth, reqHeight);
        // Requires a non-null pending list; a null list throws NullPointerException here.
        for (AdSizeEntry entry : pending) {
            if (entry == null) continue;

            String size = entry.size;
            if (!TextUtils.isEmpty(size) && size.equalsIgnoreCase(sizeTemp)){
                response.setResolved(true);
                response.setTemplates(entry.getTemplates());
                break;
            }
        }
        return response;
    }
}
