package com.dalrira.magazine.aidl;

parcelable DownloadInfo;
