/*
 * Maps a PopUp.Type to the matching popup class and passes the caller's Bundle unchanged to that
 * class's newInstance. Each popup then reads its own arguments from it under the
 * PopUp.BundleParams keys.
 */
package com.app.wayo.components.popups.baseclasses;

import android.os.Bundle;

import com.app.wayo.components.popups.BatterySavingModePopup;
import com.app.wayo.components.popups.DeletePlacePopUp;
import com.app.wayo.components.popups.ExitPopUP;
import com.app.wayo.components.popups.PlaceCreatedPopup;
import com.app.wayo.components.popups.PlaceNotCreatedPopup;
import com.app.wayo.components.popups.PremiumPopUp;
import com.app.wayo.components.popups.UpdateMandatoryPopUp;
import com.app.wayo.components.popups.UpdateOptionalPopup;

public class PopUpFactory {

    /**
     * Returns null when no case matches, so a caller should check the result before calling
     * showPopUp; a null type throws NullPointerException at the switch rather than returning null.
     */
    public static PopUp create(PopUp.Type type, Bundle bundle) {
        PopUp popup = null;
        switch (type) {
            case UPDATE_OPTIONAL:
                popup = UpdateOptionalPopup.newInstance(bundle);
                break;
            case UPDATE_MANDATORY:
                popup = UpdateMandatoryPopUp.newInstance(bundle);
                break;
            case EXIT:
                popup = ExitPopUP.newInstance(bundle);
                break;
            case BATTERY_SAVING_MODE:
                popup = BatterySavingModePopup.newInstance(bundle);
                break;
            case DELETE_PLACE:
                popup = DeletePlacePopUp.newInstance(bundle);
                break;
            case PLACE_CREATED:
                popup = PlaceCreatedPopup.newInstance(bundle);
                break;
            case PLACE_NOT_CREATED:
                popup = PlaceNotCreatedPopup.newInstance(bundle);
                break;
            case PREMIUM_POPUP:
                popup = PremiumPopUp.newInstance(bundle);
                break;
        }
        return popup;
    }
}
