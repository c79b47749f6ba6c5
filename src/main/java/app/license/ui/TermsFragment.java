/*
 * Shows the terms and conditions from AppConstants after AppConfig.replacePlaceholders has filled
 * their placeholders.
 */
package app.license.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;

import app.util2.AppConfig;
import app.util2.AppConstants;

/**
 * A simple {@link Fragment} subclass.
 */
public class TermsFragment extends Fragment {
    private void setupTerms(View root) {
        TextView termsView = (TextView) root.findViewById(R.id.terms);
        String t = AppConfig.replacePlaceholders(AppConstants.termsAndConditions);
        // Seven trailing newlines pad the end of the text, so the last paragraph does not sit
        // against the bottom edge of the terms view.
        t += "\n\n\n\n\n\n\n";
        termsView.setText(t);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_license_terms_and_conditions, container, false);
        setupTerms(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
