package com.dalrira.magazine.aidl;

parcelable Request;
