package com.app.wayo.screens.welcome.fragments.wizard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.wayo.R;

/**
 * One page of the onboarding wizard: a title and a text over the activity's gradient. The last
 * page also shows a button that ends the wizard, since WizardActivity hides Skip there.
 */
public abstract class WizardPageFragment extends Fragment {

    private final String title;
    private final String text;
    private final boolean last;

    protected WizardPageFragment(String title, String text, boolean last) {
        this.title = title;
        this.text = text;
        this.last = last;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_page, container, false);
        ((TextView) view.findViewById(R.id.wizard_page_title)).setText(title);
        ((TextView) view.findViewById(R.id.wizard_page_text)).setText(text);
        Button start = (Button) view.findViewById(R.id.wizard_page_start_btn);
        start.setVisibility(last ? View.VISIBLE : View.GONE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WizardActivity) getActivity()).exitWizard();
            }
        });
        return view;
    }
}
