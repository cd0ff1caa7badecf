/*
 * Declares the two ways a configuration parser can be fed: parallel JSON attribute and value
 * arrays with an action, or a Bundle.
 */
package com.dalrira.magazine.network.config.parser;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.json.JSONArray;

/*<p>Class: IConfigParser</p>
 * <p>Project: magazine</p>
 * <p>Description: 配置文件解析</p>
 */
public interface IConfigParser {

    void parse(Context context, @NonNull JSONArray attr, @NonNull JSONArray value, String action);

    void parse(Context context, Bundle bundle);
}
