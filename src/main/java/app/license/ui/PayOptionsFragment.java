/*
 * Shows the purchase options as an expandable list in which only one group stays open at a time.
 * setupList builds the option labels from AppConfig flags in a fixed order and passes them, with
 * this fragment, to PayOptionsAdapter. onAttach casts the host context to Refreshable, which the
 * adapter reaches through getRefreshable, so the hosting activity must implement that interface.
 */
package app.license.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.AppConfig;
import app.util2.Refreshable;

/**
 * A simple {@link Fragment} subclass.
 */
public class PayOptionsFragment extends Fragment {
    private void setupList(View root) {
        final ExpandableListView listView = (ExpandableListView) root.findViewById(R.id.expandableListView);
        List<String> options = new ArrayList<String>();
        // PayOptionsAdapter matches these labels by exact text, so the two must stay in step. An
        // option whose flag is off is left out, and the options after it move up one position.
        if (AppConfig.allowBuy) options.add("Pay With Google Play");
        if (AppConfig.allowCardPay) options.add("Pay Online With Card or Bank");
        if (AppConfig.allowBankPay) options.add("Pay By Transfer / Bank Deposit");
        if (AppConfig.allowSalesPointPay) options.add("Buy From A Physical Sales Outlet");

        PayOptionsAdapter adapter = new PayOptionsAdapter(root.getContext(), options, this);
        listView.setAdapter(adapter);

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Position of the last expanded group; -1 means no group has been opened yet.
            int last = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Close the previously expanded group
                if (last != -1 && groupPosition != last) {
                    listView.collapseGroup(last);
                }
                last = groupPosition;
            }
        });
    }

    private Refreshable host;

    public Refreshable getRefreshable() {
        return host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_license_pay, container, false);
        setupList(root);
        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement Refreshable; onAttach
        // runs before onCreateView, so host is set before the adapter can use it.
        host = (Refreshable) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
