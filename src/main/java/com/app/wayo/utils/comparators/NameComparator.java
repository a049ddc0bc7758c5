package com.app.wayo.utils.comparators;

import com.app.wayo.entities.httpResponse.users.Contact;
import com.app.wayo.utils.StringUtils;

import java.util.Comparator;

/**
 * A comparator for contacts: Wayo users first, then by name, or by phone when a name is missing
 */
public class NameComparator implements Comparator<Contact> {

    @Override
    public int compare(Contact c1, Contact c2) {
        // Arguments are swapped so that true sorts before false, putting Wayo users first.
        int res = Boolean.valueOf(c2.isWayoUser()).compareTo(Boolean.valueOf(c1.isWayoUser()));
        if (res == 0) {
            // If either name is missing, the pair is ordered by phone instead.
            if (StringUtils.isEmptyOrNull(c1.getName()) || StringUtils.isEmptyOrNull(c2.getName()))
                res = c1.getPhone().compareTo(c2.getPhone());
            else
                res = c1.getName().compareTo(c2.getName());
        }
        return res;
    }
}
