package com.dalrira.configcenter.proxy.internal;

import android.os.Bundle;

interface IConfigStateListener {
    void onConfigChanged(in Bundle componentInfo);
    Bundle getNewFilterInfo();
}
