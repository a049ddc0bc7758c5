/*
 * Fourth onboarding page. The true flag marks it as the last page and shows the button that ends
 * the wizard.
 */
package com.app.wayo.screens.welcome.fragments.wizard;

public class Wizard4Fragment extends WizardPageFragment {

    public Wizard4Fragment() {
        super("Share your position",
                "Send anyone a link that shows your position for the time you choose.", true);
    }
}
