package com.app.wayo.utils.comparators;

import com.app.wayo.entities.httpResponse.users.UserData;

import java.util.Comparator;

/**
 * A comparator that can be used to sort a list of users: higher status first, then by distance,
 * then by phone
 */
public class DistanceComparator implements Comparator<UserData> {


    @Override
    public int compare(UserData o1, UserData o2) {
        int res = 1;
        // Both >= checks together mean equal status. When o2's status is higher, res stays 1 and
        // o1 sorts after it.
        if ((o2.getStatus() >= o1.getStatus()) && (o1.getStatus() >= o2.getStatus())) {
            double d1 = o1.getDistance();
            double d2 = o2.getDistance();

            // Only exactly equal distances fall back to phone order.
            if (d1 == d2)
                res = o1.getPhone().compareTo(o2.getPhone());
            else if (d1 > d2)
                res = 1;
            else
                res = -1;
        } else if (o2.getStatus() < o1.getStatus())
            res = -1;

        return res;
    }
}
