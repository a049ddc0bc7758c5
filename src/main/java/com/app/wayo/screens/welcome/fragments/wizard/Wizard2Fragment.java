/*
 * Second onboarding page, about places and alerts. The false flag keeps the end button hidden.
 */
package com.app.wayo.screens.welcome.fragments.wizard;

public class Wizard2Fragment extends WizardPageFragment {

    public Wizard2Fragment() {
        super("Places and alerts",
                "Save the places that matter and know when someone arrives or leaves.", false);
    }
}
