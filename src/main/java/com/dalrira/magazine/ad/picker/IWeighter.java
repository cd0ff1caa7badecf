/*
 * Picks one template from a resolved list; Support.support calls it with the winning link's
 * templates.
 */
package com.dalrira.magazine.ad.picker;

import com.dalrira.magazine.been.AdTemplateEntry;

import java.util.List;

public interface IWeighter {
    AdTemplateEntry onWeight(List<AdTemplateEntry> templates);
}
