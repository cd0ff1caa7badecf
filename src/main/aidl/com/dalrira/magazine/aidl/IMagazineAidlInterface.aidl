package com.dalrira.magazine.aidl;

import android.os.Bundle;

interface IMagazineAidlInterface {
    void call(String method, String arg, in Bundle extras);
}
