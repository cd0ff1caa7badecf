package com.dalrira.magazine.ad.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.dalrira.magazine.been.AdSizeEntry;
import com.dalrira.magazine.been.AdTemplateEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.List;

/** The template chain as AdTemplatesManager builds it: no, special, equal-scale, limit-scale, default. */
@RunWith(RobolectricTestRunner.class)
public class SupportChainTest {

    private static AdTemplateEntry template(String id, String size) {
        return new AdTemplateEntry.Builder().templateId(id).size(size).weight(1).build();
    }

    private static AdSizeEntry size(String size, AdTemplateEntry template) {
        return new AdSizeEntry(size, new ArrayList<>(Collections.singletonList(template)));
    }

    private static AdTemplateEntry pick(int width, int height, List<AdSizeEntry> pending) {
        Support chain = new NoSupport();
        chain.setNext(new SpecialSupport()).setNext(new EqualScaleSupport())
                .setNext(new LimitScaleSupport()).setNext(new DefaultSupport());
        Request request = new Request(width, height);
        request.setWeighter(new RandomWeighter());
        request.setPending(pending);
        return chain.support(request);
    }

    @Test
    public void eachLinkResolvesInItsTurn() {
        AdTemplateEntry exact = template("exact", "720x480");
        AdTemplateEntry scaled = template("scaled", "1440x960");
        AdTemplateEntry near = template("near", "700x500");
        AdTemplateEntry far = template("far", "100x400");

        // special: the size string matches the request
        assertSame(exact, pick(720, 480, new ArrayList<>(Arrays.asList(size("1440x960", scaled), size("720X480", exact)))));
        // equal-scale: same ratio 1.5, nearest width wins
        assertSame(scaled, pick(720, 480, new ArrayList<>(Arrays.asList(size("1440x960", scaled), size("700x500", near)))));
        // limit-scale: 1.4 is within 0.1 of 1.5, the bound included
        assertSame(near, pick(720, 480, new ArrayList<>(Arrays.asList(size("700x500", near), size("100x400", far)))));
        // nothing fits: the default template
        assertEquals("def_tem_1", pick(720, 480, new ArrayList<>(Arrays.asList(size("100x400", far)))).getTemplateId());
        // an unusable request resolves at once with the default template
        assertEquals("def_tem_1", pick(0, 480, new ArrayList<>(Arrays.asList(size("720x480", exact)))).getTemplateId());
    }
}
