package com.dalrira.configcenter.proxy.internal;

import com.dalrira.configcenter.proxy.RequestInfo;
import com.dalrira.configcenter.proxy.internal.IConfigStateListener;

interface IConfigService {
    void register(in RequestInfo reqInfo, IConfigStateListener listener);
    void unregister(IConfigStateListener listener);
    void updateRequestInfo(in RequestInfo reqInfo);
}
