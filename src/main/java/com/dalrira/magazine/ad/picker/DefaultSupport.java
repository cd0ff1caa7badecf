/*
 * A fallback link in the Support chain that reports success for any request, with a one-element
 * list holding a single built-in template, so a request reaching it never falls through. The
 * template is built on first use and kept in mDefaultTemplate, so later calls return the same
 * instance.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdTemplateEntry;
import com.dalrira.magazine.utils.NLog;

import java.util.ArrayList;
import java.util.List;

public class DefaultSupport extends Support {
    private static final String TAG = "DefaultSupport";

    private AdTemplateEntry mDefaultTemplate;

    public DefaultSupport() {
    }

    @Override
    protected Response resolve(Request request) {
        // Resolved without reading the request at all, so its size and pending list make no
        // difference here.
        Response response = new Response();
        response.setResolved(true);

        List<AdTemplateEntry> options = new ArrayList<>(1);
        options.add(getDefaultTemplate());

        response.setTemplates(options);
        return response;
    }

    public AdTemplateEntry getDefaultTemplate() {
        // Built only on the first call; later calls skip the builder and return the cached entry.
        if (mDefaultTemplate == null) {
            mDefaultTemplate = new AdTemplateEntry.Builder()
                    .id(100000)
                    .size("720x480")
                    .templateId("def_tem_1")
                    .bgSize("1080x1920")
                    .bgUrl("R.drawable.ad_template_default_bg")
                    .bgLocalUrl("R.drawable.ad_template_default_bg")
                    .borderUrl("R.drawable.ad_template_default_border")
                    .borderLocalUrl("R.drawable.ad_template_default_border")
                    .borderX(238)
                    .borderY(774)
                    .borderWidth(622)
                    .borderHeight(438)
                    .leftPadding(41)
                    .topPadding(39)
                    .weight(1)
                    .build();
        }
        NLog.d(TAG, "#getDefaultTemplate=%s", mDefaultTemplate);
        return mDefaultTemplate;
    }
}
