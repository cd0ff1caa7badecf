package com.dalrira.magazine.keyguard.advert.process.aidl;

interface AdvertMagazineAidlInterface {
    void startDown(int pos, String sdk);
    void onNotify(int pos, String sdk);
    void onClick(int tag, boolean isFromAd, int touchDownXPos, int touchDownYPos, int touchUpXPos,
            int touchUpYPos, String pos, String sdk);
    void reset();
    void updateTemplates();
    void release(in List<String> pkgList);
}
