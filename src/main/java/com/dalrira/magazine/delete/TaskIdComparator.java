package com.dalrira.magazine.delete;

import java.util.Comparator;

public class TaskIdComparator implements Comparator<DeleteBean.DataBean>{
    @Override
    public int compare(DeleteBean.DataBean o1, DeleteBean.DataBean o2) {
        if (o1.id > o2.id) {
            return 1;
        } else if (o1.id == o2.id) {
            return 0;
        } else {
            return -1;
        }
    }
}
