package com.dalrira.magazine.keyguard.advert.process.aidl;

parcelable AdvertInfo;
