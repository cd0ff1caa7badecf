/*
 * Pages through category lists with a GET request that GsonProtocol builds from the path pieces
 * and query parameters defined here, and parses each reply as a CategoryResponse. Callers pick the
 * page through requestPage, which then starts the load with the given callback.
 */
package com.dalrira.magazine.category;

import android.content.Context;

import com.dalrira.magazine.abroad.request.GsonProtocol;

import java.util.HashMap;

public class CategoryLoader extends GsonProtocol<CategoryResponse> {
    private static final int MAX_COUNT = 10;
    private int mType = 1;
    private int mPage = 1;
    private int mPretty = 0;

    public CategoryLoader(Context context, int type, int pretty) {
        super(context);
        mType = type;
        mPretty = pretty;
    }

    @Override
    protected Class<CategoryResponse> getClazz() {
        return CategoryResponse.class;
    }

    /**
     * The page is stored before the null check, so a null callback still changes the page used by
     * the next request but sends nothing.
     */
    public void requestPage(int pageNo, GsonProtocol.OnCompleteCallback callback) {
        mPage = pageNo;
        if (callback == null) {
            return;
        }
        load(callback);
    }

    @Override
    protected HashMap<String, String> getFeatureParams() {
        HashMap<String, String> requestParams = new HashMap<>(3);
        requestParams.put("page", String.valueOf(mPage));
        requestParams.put("perPage", String.valueOf(MAX_COUNT));
        // Pretty lists always ask for type 1: type 5 with pretty 1 sends type=1 and pretty=1,
        // while pretty 0 sends type=5.
        requestParams.put("type", mPretty == 1 ? "1" : String.valueOf(mType));
        requestParams.put("pretty", String.valueOf(mPretty));
        return requestParams;
    }

    @Override
    public void cancel() {
        super.cancel();
    }


    @Override
    protected String baseUrl() {
        return "https://magazine.example/";
    }

    @Override
    protected String first() {
        return "mgz";
    }

    @Override
    protected String second() {
        return "list_detail";
    }

    @Override
    protected boolean isNoSlash() {
        return true;
    }

    @Override
    protected boolean isPost() {
        return false;
    }
}
