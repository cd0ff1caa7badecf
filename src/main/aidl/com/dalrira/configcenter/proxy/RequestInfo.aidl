package com.dalrira.configcenter.proxy;

parcelable RequestInfo;
