package com.app.wayo.utils.comparators;

import com.app.wayo.entities.httpResponse.users.UserData;

import java.util.Comparator;

/**
 * A comparator that can be used to sort a list of users to always put the user with the given id
 * in the top of the list
 */
public class MySelfComparator implements Comparator<UserData> {

    String userId;

    public MySelfComparator(String userId) {
        this.userId = userId;
    }

    @Override
    public int compare(UserData o1, UserData o2) {
        // Zero for every pair without the given id, so a stable sort keeps the other users in
        // their existing order.
        int res = 0;
        if (o1.getId().equals(userId) && !o2.getId().equals(userId))
            res = -1;
        else if (!o1.getId().equals(userId) && o2.getId().equals(userId))
            res = 1;
        return res;
    }
}
