package com.app.wayo.utils.comparators;

import com.app.wayo.entities.httpResponse.users.Contact;
import com.app.wayo.utils.StringUtils;

import java.util.Comparator;

/**
 * A comparator for contacts: Wayo users first, then by name, with unnamed contacts last by phone
 */
public class NameComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact c1, Contact c2) {
        // Arguments are swapped so that true sorts before false, putting Wayo users first.
        int res = Boolean.valueOf(c2.isWayoUser()).compareTo(Boolean.valueOf(c1.isWayoUser()));
        if (res == 0) {
            // Named contacts come before unnamed ones, and two unnamed ones are ordered by phone.
            if (StringUtils.isEmptyOrNull(c1.getName()) || StringUtils.isEmptyOrNull(c2.getName())) {
                res = Boolean.valueOf(StringUtils.isEmptyOrNull(c1.getName())).compareTo(Boolean.valueOf(StringUtils.isEmptyOrNull(c2.getName())));
                if (res == 0)
                    res = c1.getPhone().compareTo(c2.getPhone());
            } else
                res = c1.getName().compareTo(c2.getName());
        }
        return res;
    }
}
