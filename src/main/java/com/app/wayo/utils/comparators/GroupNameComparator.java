/*
 * Sorts groups alphabetically by name with String.compareTo, so uppercase letters sort before
 * lowercase ones.
 */
package com.app.wayo.utils.comparators;

import com.app.wayo.entities.httpResponse.groups.GroupInfoData;

import java.util.Comparator;

public class GroupNameComparator implements Comparator<GroupInfoData> {
    @Override
    public int compare(GroupInfoData group1, GroupInfoData group2) {
        int result;
        // Null groups go after non-null ones, e.g. comparing a group with null gives -1.
        if (group1 != null) {
            if (group2 != null)
                result = group1.getName().compareTo(group2.getName());
            else
                result = -1;
        } else
            result = 1;
        return result;
    }
}
