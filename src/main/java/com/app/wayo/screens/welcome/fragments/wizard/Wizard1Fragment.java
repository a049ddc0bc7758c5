/*
 * First onboarding page, with a fixed title and text. The false flag keeps the end button hidden.
 */
package com.app.wayo.screens.welcome.fragments.wizard;

public class Wizard1Fragment extends WizardPageFragment {

    public Wizard1Fragment() {
        super("See your group on the map",
                "Create groups with family and friends and see where each member is, live.", false);
    }
}
