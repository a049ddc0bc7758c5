/*
 * Third onboarding page, about SOS. The false flag keeps the end button hidden.
 */
package com.app.wayo.screens.welcome.fragments.wizard;

public class Wizard3Fragment extends WizardPageFragment {

    public Wizard3Fragment() {
        super("SOS",
                "In an emergency, send an SOS with your position to the contacts you choose.", false);
    }
}
