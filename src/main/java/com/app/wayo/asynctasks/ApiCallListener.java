/*
 * Receives results of background address calls: a list of address updates, or a single one.
 */
package com.app.wayo.asynctasks;

import com.app.wayo.events.UpdateAddressEvent;

import java.util.ArrayList;

public interface ApiCallListener {

    void onTaskDone(ArrayList<UpdateAddressEvent> addresses);

    void onLocationReceivedTaskDone(UpdateAddressEvent address);

}
