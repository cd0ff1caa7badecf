/*
 * Picks a template at random, with a chance proportional to its weight.
 */
package com.dalrira.magazine.ad.picker;

import android.util.Log;

import com.dalrira.magazine.been.AdTemplateEntry;

import java.util.List;
import java.util.Random;

public class RandomWeighter implements IWeighter{
    private static final String TAG = "RandomWeighter";
    private Random mRandom;

    public RandomWeighter() {
        mRandom = new Random();
    }

    @Override
    public AdTemplateEntry onWeight(List<AdTemplateEntry> templates) {
        if (templates == null || templates.size() == 0)return null;
        if (templates.size() == 1)return templates.get(0);

        // With weights 1 and 3, the sum is 4.
        int sum = 0;
        for (int i = 0; i < templates.size(); i++) {
            sum += templates.get(i).getWeight();
        }
        // A total of zero or less cannot seed nextInt, so the first template is returned instead.
        if (sum <= 0)return templates.get(0);

        int randomData = mRandom.nextInt(sum);
        Log.d(TAG, "onWeight sum = " + sum + " randomData= " + randomData);

        // randomData lies in [0, sum); with weights 1 and 3 and a draw of 2, the steps are 2-1=1,
        // then 1-3=-2, so the second template is chosen.
        for (int i = 0; i < templates.size(); i++) {
            randomData = randomData - templates.get(i).getWeight();
            if (randomData < 0)return templates.get(i);
        }
        return null;
    }
}
